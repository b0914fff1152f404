package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import javax.inject.Inject;

/**
 * Controls of a {@link CustomVideoView}: a play/pause button, a seek bar and a fullscreen button.
 * The buttons only signal what was asked for; the owner of the controls plays, pauses or goes
 * fullscreen. The seek bar follows the video's position while the controls are attached, and
 * moving it seeks the video. With the hide timer on, the controls hide a few seconds later.
 */
public class CustomVideoControls extends LinearLayout
{
	public enum FullscreenState
	{
		NO,
		YES
	}

	private static final int HIDE_DELAY_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 500;

	@Inject SignalFactory _signalFactory;

	private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
	private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;

	private final Button _togglePlayButton;
	private final SeekBar _seekBar;
	private final Button _fullscreenButton;

	private CustomVideoView _videoView = null;

	public CustomVideoControls(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		MainApplication.getApplication().getApplicationGraph().inject(this);

		_togglePlayClickedSignal = _signalFactory.createSignal();
		_fullscreenClickedSignal = _signalFactory.createSignal();

		inflate(context, R.layout.view_video_controls, this);
		_togglePlayButton = (Button) findViewById(R.id.videoTogglePlay);
		_seekBar = (SeekBar) findViewById(R.id.videoSeekBar);
		_fullscreenButton = (Button) findViewById(R.id.videoFullscreen);

		_togglePlayButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final boolean playing = _videoView != null && _videoView.isPlaying();
				_togglePlayClickedSignal.dispatch(playing ? IPlayable.PlayState.PAUSED : IPlayable.PlayState.PLAYING);
				updateTogglePlayButton();
			}
		});

		_fullscreenButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				updateProgress();
				_fullscreenClickedSignal.dispatch(null);
			}
		});

		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser && _videoView != null)
				{
					_videoView.seekTo(progress, true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				setHideTimerEnabled(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				setHideTimerEnabled(true);
			}
		});
	}

	/**
	 * Sets the video whose position the seek bar shows and whose play state the play button
	 * shows.
	 */
	public void setCustomVideoView(CustomVideoView videoView)
	{
		_videoView = videoView;
		_videoView.addOnPlayStateChangeListener(new CustomVideoView.OnPlayStateChangeListener()
		{
			@Override
			public void onPlayStateChange(Playing playing)
			{
				updateTogglePlayButton();
			}
		});
		_videoView.addOnReadyListener(new CustomVideoView.OnReadyListener()
		{
			@Override
			public void onReady()
			{
				updateProgress();
			}
		});
		updateTogglePlayButton();
	}

	/**
	 * Dispatches the play state asked for: PLAYING while the video does not play, PAUSED while it
	 * does.
	 */
	public Signal<IPlayable.PlayState> getTogglePlayClickedSignal()
	{
		return _togglePlayClickedSignal;
	}

	public Signal<Void> getFullscreenClickedSignal()
	{
		return _fullscreenClickedSignal;
	}

	/**
	 * @return the position the seek bar shows, in milliseconds
	 */
	public int getSeekBarProgress()
	{
		return _seekBar.getProgress();
	}

	public void setSeekBarProgress(int progress)
	{
		// Before the duration is known the bar is stretched to the position, so it keeps it
		if (progress > _seekBar.getMax())
		{
			_seekBar.setMax(progress);
		}
		_seekBar.setProgress(progress);
	}

	/**
	 * On, the controls hide after a few seconds; a new call starts the wait again. Off, they stay.
	 */
	public void setHideTimerEnabled(boolean enabled)
	{
		removeCallbacks(_hide);
		if (enabled)
		{
			postDelayed(_hide, HIDE_DELAY_MS);
		}
	}

	public void setFullscreenState(FullscreenState state)
	{
		_fullscreenButton.setText(state == FullscreenState.YES ? R.string.video_exit_fullscreen : R.string.video_fullscreen);
	}

	private void updateTogglePlayButton()
	{
		_togglePlayButton.setText(_videoView != null && _videoView.isPlaying() ? R.string.video_pause : R.string.video_play);
	}

	private void updateProgress()
	{
		if (_videoView != null && _videoView.isPrepared())
		{
			_seekBar.setMax(_videoView.getDuration());
			_seekBar.setProgress(_videoView.getProgress());
		}
	}

	private final Runnable _hide = new Runnable()
	{
		@Override
		public void run()
		{
			setVisibility(INVISIBLE);
		}
	};

	private final Runnable _progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			updateProgress();
			postDelayed(this, PROGRESS_INTERVAL_MS);
		}
	};

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(_progressUpdater);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(_progressUpdater);
		removeCallbacks(_hide);
		super.onDetachedFromWindow();
	}
}
