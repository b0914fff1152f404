/*
 * Routes hardware media buttons and audio-becoming-noisy broadcasts to whichever playable content
 * has focus, and pauses that content when the folio activity leaves the foreground. The
 * constructor injects itself, registers for the noisy broadcast and subscribes three handlers to
 * the activity lifecycle signals. The resume handler registers for media buttons and the pause
 * handler unregisters. Focus content is the shared state: setFocusContent, reset and
 * onFocusArticleChanged change or release it, and onReceive reads it to decide what to play or
 * pause.
 */
package com.rennovan.informes.android.sf.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.content.overlays.AudioPlayable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.jcip.annotations.GuardedBy;

/**
 * Singleton responsible for managing content that supports external media control (play, pause, etc).
 * Currently only handles audio overlays.
 *
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {

    @Inject
    MediaUtils _mediaUtils;

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    /**
     * Holds the content that receives media actions; while it is null, every broadcast is ignored.
     * Only setFocusContent and reset replace it; the pause paths release it but keep the
     * reference.
     */
    @GuardedBy("this")
    private IPlayableContent _focusContent = null;

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity object) {
            // Only the folio activity turns on media button routing; resuming any other activity
            // leaves the registration as it is.
            if (object instanceof FolioActivity) {
                _mediaUtils.registerMediaButtonEventReceiver(MediaPlaybackManager.this);
            }
        }
    };

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity object) {
            if (object instanceof FolioActivity) {
                _mediaUtils.unregisterMediaButtonEventReceiver(MediaPlaybackManager.this);

                // The reference is kept after release, so a later setFocusContent call with the
                // same object does nothing and leaves that content released.
                if (_focusContent != null) {
                    // Content could be audio/video, but we always pause since not accepting
                    // key events when paused.
                    _focusContent.getPlayDelegate().pause();
                    _focusContent.getPlayDelegate().release();
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity object) {
            if (object instanceof FolioActivity) {
                if (((FolioActivity) object).isFinishing()) {
                }
            }
        }
    };

    @Inject
    public MediaPlaybackManager() {
        // Without an application object nothing is injected and both services stay null. The check
        // below then skips every signal subscription, so the manager neither registers for
        // broadcasts nor listens to the activity lifecycle.
        if (MainApplication.getApplication() != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _mediaUtils.registerAudioBecomingNoisyReceiver(this);
        }

        // Each signal is checked on its own, so a service that exposes only some of them still
        // gets the handlers for those.
        if (_activityLifecycleService != null) {
            if (_activityLifecycleService.getActivityResumedSignal() != null) {
                _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
            }

            if (_activityLifecycleService.getActivityPausedSignal() != null) {
                _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            }

            if (_activityLifecycleService.getActivityDestroyedSignal() != null) {
                _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
            }
        }
    }

    public void setFocusContent(final IPlayableContent playableContent, final boolean shouldPlay) {
        // Passing the current object again does nothing. Any other value, null included, pauses
        // and releases the old content before replacing it. For example, switching from overlay A
        // to overlay B pauses and releases A, and B then becomes the target of media keys.
        if (_focusContent != playableContent) {
            if (_focusContent != null) {
                _focusContent.getPlayDelegate().pause();
                _focusContent.getPlayDelegate().release();
            }

            _focusContent = playableContent;
        }
    }

    public void setFocusContent(final IPlayableContent playableContent) {
        setFocusContent(playableContent, false);
    }

    public void reset() {
        if (_focusContent != null) {
            // Unlike the other paths, this resets the delegate instead of pausing and releasing
            // it. It then clears focus, so later broadcasts are ignored.
            _focusContent.getPlayDelegate().reset();
            _focusContent = null;
        }
    }

    public void onFocusArticleChanged() {
        // Pause and release the current focus content when the article changes.
        if (_focusContent != null) {
            _focusContent.getPlayDelegate().pause();
            _focusContent.getPlayDelegate().release();
        }
    }

    public IPlayableContent getFocusContent() {
        return _focusContent;
    }

    /**
     * Router for media button intents.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only audio overlay content reacts; focused content of any other kind drops every
        // broadcast.
        if (_focusContent != null) {
            if (_focusContent instanceof AudioPlayable) {
                final IPlayable playDelegate = _focusContent.getPlayDelegate();
                final AudioOverlay audioOverlay = ((AudioPlayable)_focusContent).getAudioOverlay();
                final String action = intent.getAction();

                if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    // Sent when a media button is pressed
                    final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // One button press arrives as a down event and an up event; acting only on
                    // ACTION_DOWN keeps each press from being handled twice.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return;
                    }

                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            DpsLog.d(DpsLogCategory.AUDIO,
                                    "Received PLAY key event. Playing audio. %s",
                                    audioOverlay.id);

                            playDelegate.play();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            DpsLog.d(DpsLogCategory.AUDIO,
                                    "Received PAUSE key event. Pausing audio. %s",
                                    audioOverlay.id);

                            playDelegate.pause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Toggles on the current state: PAUSED or RESET starts playback,
                            // PLAYING pauses it, and any other state leaves the audio as it is.
                            switch (playDelegate.getPlayState()) {
                                case PAUSED:
                                case RESET:
                                    DpsLog.d(DpsLogCategory.AUDIO,
                                            "Received PLAY_PAUSE key event while audio was paused or reset. Playing audio. %s",
                                            audioOverlay.id);

                                    playDelegate.play();
                                    break;
                                case PLAYING:
                                    DpsLog.d(DpsLogCategory.AUDIO,
                                            "Received PLAY_PAUSE key event while audio was playing. Pausing audio. %s",
                                            audioOverlay.id);

                                    playDelegate.pause();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    // Sent when the device is about to become 'noisy' due to a change in audio outputs
                    DpsLog.d(DpsLogCategory.AUDIO,
                            "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing audio. %s",
                            audioOverlay.id);

                    // Pausing here stops audio before it switches to the device speaker, for
                    // example when headphones are unplugged.
                    playDelegate.pause();
                }
            }
        }
    }
}
