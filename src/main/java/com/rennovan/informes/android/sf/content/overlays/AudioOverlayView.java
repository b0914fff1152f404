/*
 * Backs an audio overlay with a plain view that exists to take taps and lifecycle events for the
 * overlay's audio. The constructor picks an AudioPlayable, reusing the one MediaPlaybackManager
 * holds as focus content when it wraps this same overlay object, so playback carries over when the
 * view is recreated. An anonymous OverlayLifecycleDelegate starts playback on auto-start. One
 * gesture listener, handed out as both the gesture and the double-tap listener, toggles play and
 * pause on a confirmed single tap while the overlay is in view.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rennovan.informes.android.sf.content.IPlayableContent;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.MediaUtils;

import java.util.concurrent.Executor;

/**
 * AudioOverlayView represents an Audio overlay. A single tap toggles
 * between playing and pausing the overlay's audio.
 */
public class AudioOverlayView extends View implements IOverlayView,
		HasOnGestureListener, HasOnDoubleTapListener {

	// ==================
	// Member Variables
	// ==================

	private final AudioOverlay _overlay;
	private final Article _article;
	private final OverlayLifecycleDelegate _lifecycle;
	private final OnGestureListener.SimpleOnGestureListener _gestureListener;

	private final AudioPlayable _audioPlayable;

	public AudioOverlayView(final Context context, final Article article,
							final AudioOverlay audioOverlay,
							final Orientation orientation,
							final OverlayBindingActionService bindingActionService,
							final Executor executor,
							final ActivityLifecycleService activityLifecycleService,
							final MediaUtils mediaUtils,
							final MediaPlaybackManager mediaPlaybackManager,
							final InstantViewingUtils instantViewingUtils) {
		super(context);

		_article = article;
		_overlay = audioOverlay;

		// Set the content description, which is used by automation tests to find the view
		setContentDescription(_overlay.contentDescriptionForAutomation);

		// Reuse the AudioPlayable held by MediaPlaybackManager if it belongs to this overlay,
		// otherwise create a new one
		final IPlayableContent focusContent = mediaPlaybackManager.getFocusContent();
		// The match is by reference to the same AudioOverlay instance, not by id; a different
		// overlay, a non-audio focus content or a null focus content all lead to a fresh
		// AudioPlayable, which holds no media player until play() is first called.
		if(focusContent instanceof AudioPlayable && ((AudioPlayable) focusContent).getAudioOverlay() == _overlay)
			_audioPlayable = (AudioPlayable)focusContent;
		else
			_audioPlayable = new AudioPlayable(_overlay, mediaUtils, mediaPlaybackManager, instantViewingUtils);

		// Passes the overlay's autoStart flag and delay so the delegate decides when onAutoStart
		// fires; the executor and activity lifecycle service go to it unchanged.
		_lifecycle = new OverlayLifecycleDelegate(this, bindingActionService, _overlay.autoStart, _overlay.autoStartDelay, executor, activityLifecycleService) {
			@Override
			public void onAutoStart() {
				super.onAutoStart();

				// Goes through the play delegate rather than a media player, so a first auto-start
				// builds and prepares the player asynchronously and sound begins once preparation
				// finishes.
				_audioPlayable.getPlayDelegate().play(); // kick to media player
			}

			@Override
			public boolean isReadyToDisplay() {
				// Nothing needs loading before display, so the overlay reports itself ready
				// whatever its lifecycle state.
				return true;
			}
		};

		_gestureListener = new OnGestureListener.SimpleOnGestureListener() {
			@Override
			public boolean onDown(final MotionEvent e) {
				// Claims the touch only while the overlay is in view, so touches arriving while it
				// is in any other lifecycle state are not taken by this listener.
				return (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW);
			}

			@Override
			public boolean onSingleTapConfirmed(final MotionEvent e) {
				if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
					// Tells the lifecycle delegate the user started the content before the play
					// state is toggled.
					_lifecycle.manuallyStart();

					final IPlayable playDelegate = _audioPlayable.getPlayDelegate();

					// Example: a first tap in state RESET calls play(), which prepares the player;
					// a second tap while PLAYING pauses it; a third tap from PAUSED resumes it.
					// Any other state is treated as a programming error and thrown.
					switch (playDelegate.getPlayState()) {
						case PLAYING:
							DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
							playDelegate.pause();
							break;

						case PAUSED:
						case RESET:
							DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
							playDelegate.play();
							break;

						default:
							throw new IllegalStateException("Unhandled play state: " + playDelegate.getPlayState());
					}

					return true;
				}
				return false;
			}
		};
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycle;
	}

	@Override
	public View getView() {
		return this;
	}

	// we don't implement HW layers
	@Override
	public boolean setLayerType(final int layerType) {
		// Returning false reports that no hardware layer was applied; the layerType argument is
		// ignored.
		return false;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public void postInitialize() {
		// intentionally empty
	}

	@Override
	public void resetToInitialState() {
		// intentionally empty
	}

	@Override
	public Article getArticle() {
		return _article;
	}

	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState lifecycleState) {
		// Zero tells callers this overlay adds nothing to memory budgeting in any lifecycle state;
		// the media player is not counted.
		return 0; // No memory estimate for this overlay
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		// The same listener object serves both roles, so the single-tap confirmation comes through
		// the double-tap interface while onDown comes through the gesture interface.
		return _gestureListener;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}
}
