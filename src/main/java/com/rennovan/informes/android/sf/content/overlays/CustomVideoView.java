package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Plays a video through the platform's MediaPlayer onto a surface. The player is made on prepare
 * (or on the first play) and released on unprepare; the position is kept across the two, so a
 * prepared player starts where the last one stopped. Playing before the player is ready starts it
 * once it is ready, after the ready listeners ran.
 * <p>
 * The video is shown at the largest size of its own aspect ratio that fits the view's space.
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener
{
	public interface OnFinishedListener
	{
		void onFinishedPlaying();
	}

	public interface OnReadyListener
	{
		void onReady();
	}

	public interface OnErrorListener
	{
		void onError(MediaPlayer mediaPlayer, int what, int extra);
	}

	public interface OnPlayStateChangeListener
	{
		enum Playing
		{
			NO,
			YES
		}

		void onPlayStateChange(Playing playing);
	}

	/**
	 * READY is a prepared player that is not playing: before the first play, paused or finished.
	 */
	public enum State
	{
		UNPREPARED,
		PREPARING,
		READY,
		PLAYING
	}

	@Inject MediaUtils _mediaUtils;
	@Inject SignalFactory _signalFactory;

	private final List<OnFinishedListener> _finishedListeners = new ArrayList<OnFinishedListener>();
	private final List<OnReadyListener> _readyListeners = new ArrayList<OnReadyListener>();
	private final List<OnErrorListener> _errorListeners = new ArrayList<OnErrorListener>();
	private final List<OnPlayStateChangeListener> _playStateChangeListeners = new ArrayList<OnPlayStateChangeListener>();
	private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal;

	private Uri _dataUri = null;
	private Dimension _size = null;
	private MediaPlayer _mediaPlayer = null;
	private SurfaceHolder _surfaceHolder = null;
	private State _state = State.UNPREPARED;

	/**
	 * Whether playing was asked for and not paused since.
	 */
	private boolean _playRequested = false;

	/**
	 * The position while there is no prepared player, in milliseconds.
	 */
	private int _position = 0;
	private int _duration = 0;

	public CustomVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		MainApplication.getApplication().getApplicationGraph().inject(this);

		_creatingMediaPlayerSignal = _signalFactory.createSignal();
		getHolder().addCallback(this);
	}

	public void setDataUri(Uri uri)
	{
		_dataUri = uri;
	}

	/**
	 * The space the video is shown in when its container does not give one.
	 */
	public void setSize(Dimension size)
	{
		_size = size;
		requestLayout();
	}

	public void addOnFinishedListener(OnFinishedListener listener)
	{
		_finishedListeners.add(listener);
	}

	public void addOnReadyListener(OnReadyListener listener)
	{
		_readyListeners.add(listener);
	}

	public void addOnErrorListener(OnErrorListener listener)
	{
		_errorListeners.add(listener);
	}

	public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener)
	{
		_playStateChangeListeners.add(listener);
	}

	/**
	 * Dispatched just before a media player is made for this view.
	 */
	public Signal<CustomVideoView> getCreatingMediaPlayerSignal()
	{
		return _creatingMediaPlayerSignal;
	}

	public State getState()
	{
		return _state;
	}

	public boolean isPrepared()
	{
		return _state == State.READY || _state == State.PLAYING;
	}

	/**
	 * @return whether the video plays or is to play once ready
	 */
	public boolean isPlaying()
	{
		return _playRequested;
	}

	/**
	 * @return the position in milliseconds
	 */
	public int getProgress()
	{
		return isPrepared() ? _mediaPlayer.getCurrentPosition() : _position;
	}

	/**
	 * @return the duration in milliseconds, once known
	 */
	public int getDuration()
	{
		return _duration;
	}

	/**
	 * @return the size of the video, (0, 0) until a prepared player knows it
	 */
	public Dimension getNativeVideoSize()
	{
		return isPrepared() ? new Dimension(_mediaPlayer.getVideoWidth(), _mediaPlayer.getVideoHeight()) : new Dimension(0, 0);
	}

	/**
	 * Makes a player for the data and prepares it. The ready listeners are told once it is ready.
	 */
	public void prepare()
	{
		if (_state != State.UNPREPARED || _dataUri == null)
		{
			return;
		}

		_creatingMediaPlayerSignal.dispatch(this);

		_mediaPlayer = _mediaUtils.getMediaPlayer();
		_mediaPlayer.setOnPreparedListener(this);
		_mediaPlayer.setOnCompletionListener(this);
		_mediaPlayer.setOnErrorListener(this);
		_mediaPlayer.setOnVideoSizeChangedListener(this);
		try
		{
			_mediaPlayer.setDataSource(getContext(), _dataUri);
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (_surfaceHolder != null)
			{
				_mediaPlayer.setDisplay(_surfaceHolder);
			}
			_state = State.PREPARING;
			_mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.VIDEO, e, "Failed to prepare video %s", _dataUri);
			onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Releases the player, keeping the position for the next one.
	 */
	public void unprepare()
	{
		if (_mediaPlayer != null)
		{
			if (isPrepared())
			{
				_position = _mediaPlayer.getCurrentPosition();
			}
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		setState(State.UNPREPARED);
	}

	/**
	 * Releases the player and forgets the position and any play asked for.
	 */
	public void close()
	{
		_playRequested = false;
		unprepare();
		_position = 0;
	}

	/**
	 * Plays at once when ready; otherwise prepares first when needed and plays once ready.
	 */
	public void play()
	{
		_playRequested = true;
		if (_state == State.UNPREPARED)
		{
			prepare();
		}
		else if (_state == State.READY)
		{
			_mediaPlayer.start();
			setState(State.PLAYING);
		}
	}

	public void pause()
	{
		_playRequested = false;
		if (_state == State.PLAYING)
		{
			_mediaPlayer.pause();
			setState(State.READY);
		}
	}

	/**
	 * Moves to the position, in milliseconds; an unprepared view starts there once prepared.
	 *
	 * @param exact whether to move to that very frame rather than the key frame before it
	 */
	public void seekTo(int position, boolean exact)
	{
		_position = position;
		if (isPrepared())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				_mediaPlayer.seekTo(position, exact ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
			}
			else
			{
				_mediaPlayer.seekTo(position);
			}
		}
	}

	private void setState(State state)
	{
		final boolean wasPlaying = _state == State.PLAYING;
		_state = state;
		if (wasPlaying != (state == State.PLAYING))
		{
			final OnPlayStateChangeListener.Playing playing = wasPlaying ? OnPlayStateChangeListener.Playing.NO : OnPlayStateChangeListener.Playing.YES;
			for (OnPlayStateChangeListener listener : new ArrayList<OnPlayStateChangeListener>(_playStateChangeListeners))
			{
				listener.onPlayStateChange(playing);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		if (mediaPlayer != _mediaPlayer)
		{
			return;
		}
		_state = State.READY;
		_duration = mediaPlayer.getDuration();
		if (_position > 0)
		{
			seekTo(_position, true);
		}
		requestLayout();

		for (OnReadyListener listener : new ArrayList<OnReadyListener>(_readyListeners))
		{
			listener.onReady();
		}

		// A listener may have played, paused or closed the video.
		if (_playRequested && _state == State.READY)
		{
			play();
		}
	}

	/**
	 * The video stays ready at its end.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		if (mediaPlayer != _mediaPlayer)
		{
			return;
		}
		_playRequested = false;
		setState(State.READY);
		for (OnFinishedListener listener : new ArrayList<OnFinishedListener>(_finishedListeners))
		{
			listener.onFinishedPlaying();
		}
	}

	/**
	 * The player is released; a later play makes a new one.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		if (mediaPlayer != _mediaPlayer)
		{
			return true;
		}
		_playRequested = false;
		unprepare();
		for (OnErrorListener listener : new ArrayList<OnErrorListener>(_errorListeners))
		{
			listener.onError(mediaPlayer, what, extra);
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
	{
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		_surfaceHolder = holder;
		if (_mediaPlayer != null)
		{
			_mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		_surfaceHolder = null;
		if (_mediaPlayer != null)
		{
			_mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (_size != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			width = _size.width;
		}
		if (_size != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			height = _size.height;
		}

		final Dimension videoSize = getNativeVideoSize();
		if (videoSize.width > 0 && videoSize.height > 0 && width > 0 && height > 0)
		{
			if (videoSize.width * height > width * videoSize.height)
			{
				height = width * videoSize.height / videoSize.width;
			}
			else
			{
				width = height * videoSize.width / videoSize.height;
			}
		}
		setMeasuredDimension(width, height);
	}
}
