/*
 * Plays the view model's current video overlay fullscreen and keeps its play state and position in
 * step with that shared view model. onCreate wires the video view, controls and signal handlers.
 * onResume prepares the video, which leads to onReady; onReady sizes the view to the screen,
 * seeks, and may start playback. onPause stores progress and the playing flag without dispatching
 * them, then unprepares. onDestroy dispatches that stored state when the activity is finishing.
 * Analytics go through the overlay's tracker, and three boolean flags keep start and stop events
 * from being sent twice.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.analytics.overlays.VideoOverlayTracker;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.folioview.model.ContentViewModel;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.model.VideoOverlayViewModel;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.DpsActivity;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity
implements CustomVideoView.OnReadyListener,
	CustomVideoView.OnFinishedListener,
	CustomVideoView.OnErrorListener
{
	@Inject DeviceUtils _deviceUtils;
	@Inject FolioViewModel _folioViewModel;
	@Inject MediaPlaybackManager _mediaManager;

	private VideoOverlayViewModel _videoViewModel;
	private VideoOverlayTracker _tracker;

	private CustomVideoView _videoView = null;
	private CustomVideoControls _videoControls = null;

	/**
	 * True until the first onReady. Only on that first call can a non-playInContext overlay start
	 * playing by itself.
	 */
	private boolean _isFirstTimeBeingReady = true;
	/**
	 * Set on every resume and cleared once a start has been tracked. If it is still set, the first
	 * play press sends the start events.
	 */
	private boolean _needsAnalyticsStartEvent = false;
	/**
	 * Set by onFinishedPlaying so that onDestroy does not send a second stop event.
	 */
	private boolean _hasTrackedFinishedStop = false;

	public FullscreenVideoActivity()
	{
		// Injection happens at construction, so the @Inject fields are set before onCreate reads
		// them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The fullscreen overlay must already be set on the shared FolioViewModel; without it the
		// activity cannot run.
		_videoViewModel = _folioViewModel.getFullscreenVideoOverlay();
		if(_videoViewModel == null)
		{
			throw new IllegalStateException("View model did not contain the video overlay");
		}

		_tracker = _videoViewModel.getTracker();
		// Removed again in onDestroy.
		_videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

		VideoOverlay videoOverlay = _videoViewModel.model;

		setContentView(R.layout.activity_fullscreen_video);

		_videoView = (CustomVideoView)findViewById(R.id.videoView);
		_videoView.setDataUri(videoOverlay.uri);
		_videoView.addOnReadyListener(this);
		_videoView.addOnFinishedListener(this);
		_videoView.addOnErrorListener(this);
		_videoView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Taps only toggle the controls when the overlay allows pausing.
				if (_videoViewModel.model.allowPause) toggleControlVisibility();
			}
		});

		_videoControls = (CustomVideoControls)findViewById(R.id.videoControls);
		_videoControls.setCustomVideoView(_videoView);
		_videoControls.setVisibility(View.INVISIBLE);
		_videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
		_videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
		_videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

		// onFinishedPlaying records the end position as the finished seek time. A saved seek time
		// equal to it means the last run played to the end, so the view model is reset first.
		if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
		{
			_videoViewModel.reset();
		}
	}

	public void onReady()
	{
		// Fit the video view to the screen, keeping the video's aspect ratio
		Dimension videoSize = _videoView.getNativeVideoSize();
		// Letterbox fit: 1920x1080 (1.778) on a 1280x800 screen (1.6) is wider, giving 1280x720. A
		// 4:3 video (1.333) on the same screen gives (int)(1.333*800)=1066 wide by 800 high.
		float videoRatio = (float)videoSize.width / (float)videoSize.height;
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float screenRatio = (float)screenWidth / (float)screenHeight;

		int width;
		int height;
		if (videoRatio > screenRatio)
		{
			width = screenWidth;
			height = (int)(screenWidth / videoRatio);
		}
		else
		{
			width = (int)(videoRatio * screenHeight);
			height = screenHeight;
		}
		ViewGroup.LayoutParams params = _videoView.getLayoutParams();
		params.width = width;
		params.height = height;

		_videoView.setLayoutParams(params);
		int seekTime = _videoViewModel.getSeekTime();
		_videoView.seekTo(seekTime, true);
		_videoControls.setSeekBarProgress(seekTime);

		// Plays if the view model says it was playing, or on the first ready of an overlay that
		// does not play in context. That case is a fresh start; in-context playback is resuming.
		// Clearing the flag stops the play button from sending another start.
		if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady))
		{
			_needsAnalyticsStartEvent = false;
			if (!_videoViewModel.model.playInContext)
			{
				_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
			}
			else
			{
				_tracker.trackVideoResume(_videoView.getProgress());
			}
			_videoView.play();
		}

		_isFirstTimeBeingReady = false;
	}

	public void onFinishedPlaying()
	{
		_tracker.trackVideoStop(_videoView.getProgress());
		_hasTrackedFinishedStop = true;

		// This finished seek time is what onCreate compares against on the next launch.
		_videoViewModel.setFinishedSeekTime(_videoView.getProgress());
		_videoViewModel.reset();
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Progress and state are only read from a prepared view. DispatchChange.NO stores the
		// values quietly; onDestroy dispatches them once when finishing.
		if (_videoView.isPrepared())
		{
			_videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);
			_videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, ContentViewModel.DispatchChange.NO);
		}

		if (_videoView.getState() == CustomVideoView.State.PLAYING)
		{
			_tracker.trackVideoPause(_videoView.getProgress());
			_videoView.pause();
		}

		// Released until onResume prepares again, which triggers onReady once more.
		_videoView.unprepare();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_needsAnalyticsStartEvent = true;
		_videoView.prepare();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		_videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);

		if (isFinishing())
		{
			// Re-sets the values saved in onPause, this time with DispatchChange.YES so that
			// listeners receive the final state only when the activity truly ends.
			_videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
			_videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);

			if (!_videoViewModel.model.playInContext && !_hasTrackedFinishedStop)
			{
				_tracker.trackVideoStop(_videoView.getProgress());
			}
		}

		_videoView.close();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Zero animation resources suppress the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// recreate() reruns onCreate, which reloads the overlay from the view model.
		recreate();
	}

	private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void model)
		{
			finish();
		}
	};

	private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()
	{
		@Override
		public void onDispatch(Object source)
		{
			// Changes made by this activity's own view are ignored. If another source stops
			// playback, fullscreen closes.
			if(source != _videoView && !_videoViewModel.isPlaying())
			{
				_videoView.close();
				finish();
			}
		};
	};

	private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>()
	{
		@Override
		public void onDispatch(IPlayable.PlayState playState)
		{
			// After a resume with no start tracked yet, trackStart and trackVideoStart are sent
			// before the resume event. States other than PLAYING or PAUSED are rejected.
			if (playState == IPlayable.PlayState.PLAYING)
			{
				if (_needsAnalyticsStartEvent)
				{
					_needsAnalyticsStartEvent = false;
					_tracker.trackStart(false);
					_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
				}
				_tracker.trackVideoResume(_videoView.getProgress());
				_videoView.play();
			}
			else if (playState == IPlayable.PlayState.PAUSED)
			{
				_tracker.trackVideoPause(_videoView.getProgress());
				_videoView.pause();
			}
			else
			{
				throw new IllegalArgumentException("Unexpected play state: " + playState);
			}
		}
	};

	@Override
	public void onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean result = super.dispatchTouchEvent(event);
		// While the controls are shown, the auto-hide timer is paused during a press and restarted
		// on release.
		if (_videoControls.getVisibility() == View.VISIBLE)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				_videoControls.setHideTimerEnabled(false);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				_videoControls.setHideTimerEnabled(true);
			}
		}

		return result;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Covers going to the background only. Rotation keeps playing, and a finishing activity
		// sends its stop in onDestroy.
		if (!isChangingConfigurations() && !isFinishing())
    	{
			_tracker.trackVideoStop(_videoView.getProgress());
    	}
	}

	private void toggleControlVisibility()
	{
		// The timer is disabled before the controls are hidden and enabled after they are shown,
		// so it only runs while they are visible.
		_tracker.trackStart(false);
		if (_videoControls.getVisibility() == View.VISIBLE)
		{
			_videoControls.setHideTimerEnabled(false);
			_videoControls.setVisibility(View.INVISIBLE);
		}
		else
		{
			_videoControls.setVisibility(View.VISIBLE);
			_videoControls.setHideTimerEnabled(true);
		}
	}
}
