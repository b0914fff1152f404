/*
 * Shows a video overlay on a page and either plays it in place through a CustomVideoView with
 * custom controls or, when the model's playInContext is false, hands playback to
 * FullscreenVideoActivity. The constructor injects dependencies, sizes and inflates the layout
 * from the current orientation's bounds, and builds two delegates. The play delegate updates its
 * base state on the calling thread and then runs the private play, pause, release and reset
 * methods on the UI thread. The lifecycle delegate subscribes to the shared VideoOverlayViewModel
 * when the overlay comes near or into view, unsubscribes when it moves far away, and resets
 * playback on unfocus. Signal handlers apply only view-model changes whose source is not this
 * view's own player. The flags _autoStartPending, _hasPlayedSinceLastReset and
 * _launchingFullScreen decide when the tracker records a start or stop, and a pending bound-action
 * delegate is completed on finish or cancelled by play, reset or error.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.analytics.overlays.ITrackableOverlay;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.analytics.overlays.VideoOverlayTracker;
import com.rennovan.informes.android.sf.content.IPlayableContent;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.delegates.ContentPlayDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.content.overlays.binding.IOverlayActionTarget;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OverlayAction;
import com.rennovan.informes.android.sf.foliomodel.PauseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StartOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.StopOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.folioview.model.ContentViewModel;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.model.VideoOverlayViewModel;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Renders a <code>VideoOverlay</code> on top of a view
 */
public class VideoOverlayView extends FrameLayout
        implements IPlayableContent,
                IOverlayView, IOverlayActionTarget,
                CustomVideoView.OnFinishedListener,
                CustomVideoView.OnReadyListener,
                CustomVideoView.OnErrorListener,
                HasOnGestureListener,
                HasOnDoubleTapListener,
                CustomVideoView.OnPlayStateChangeListener,
                ITrackableOverlay
{
    // ----- DEPENDENCIES -------------------------
    @Inject BackgroundExecutor _executor;
    /**
     * These fields are filled by the application graph's inject(this) call in the constructor, so
     * nothing may read them before that call.
     */
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject FolioViewModel _folioViewModel;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject SignalFactory _signalFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject InstantViewingUtils _instantViewingUtils;

    // ----- STATE --------------------------------
    private final ContentPlayDelegate _playDelegate;
    /**
     * Shared overlay state: the authored model, the current and finished seek times, the playing
     * flag and their change signals. The tracker is also taken from it.
     */
    private final VideoOverlayViewModel _videoViewModel;
    private final Orientation _orientation;
    private final Article _article;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final VideoOverlayTracker _tracker;

    // ----- VIEWS --------------------------------
    private CustomVideoView _videoView = null;
    /**
     * _videoView is assigned only when the model's playInContext is true and stays null otherwise.
     * _videoControls and _videoContainer are assigned only when initView finds bounds for the
     * orientation.
     */
    private CustomVideoControls _videoControls = null;
    private View                _videoContainer = null;

    // ----- OTHER --------------------------------
    private boolean _listeningToViewModel = false;
    /**
     * Delegate of the bound Start action still in progress. onFinishedPlaying completes it with
     * done(), while play, reset, onError or a newer Start cancels it.
     */
    private IOverlayActionTarget.ExecutionDelegate _currentExecutionDelegate = null;
    /**
     * Becomes true once play() passes its IN_VIEW check and stays true until reset(). It decides
     * whether reset reports a stop, how a single tap behaves, and whether onReady seeks.
     */
    private boolean _hasPlayedSinceLastReset = false;
    /**
     * True only while launchFullScreenActivity runs, so a release() that happens during that call
     * skips the stop event.
     */
    private boolean _launchingFullScreen = false;
    /**
     * Set by onAutoStart so the play() it posts does not track the start a second time.
     */
    private volatile boolean _autoStartPending = false;

    /**
     * Construct a new VideoOverlayView.
     * @param context Android context.
     * @param article Article the overlay belongs to.
     * @param videoViewModel View model containing state for the <code>VideoOverlay</code>.
     * @param orientation Initial orientation.
     * @param bindingActionService ActionService for binding commands to overlays.
     */
    public VideoOverlayView(Context context,
            Article article,
            VideoOverlayViewModel videoViewModel,
            Orientation orientation,
            OverlayBindingActionService bindingActionService,
            ActivityLifecycleService activityLifecycleService
    ) {
        super(context);
        _article = article;
        _videoViewModel = videoViewModel;
        _orientation = orientation;

        // Injection must come before initView, which uses _instantViewingUtils, and before the
        // lifecycle delegate, which is given _executor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _tracker = _videoViewModel.getTracker();

        // initView depends on _orientation and _videoViewModel, which are assigned above.
        initView();

        if (_videoViewModel.model.contentDescriptionForAutomation != null) {
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);
        }

        // Each override first changes the base delegate's state on the calling thread and then
        // schedules the view work on the UI thread through _threadUtils. The returned boolean
        // means the work was scheduled, not that playback started.
        _playDelegate = new ContentPlayDelegate()
        {
            @Override
            public boolean play()
            {
                // Proceeds when super.play() returns true, or always when playInContext is false.
                // A fullscreen-only overlay therefore relaunches the fullscreen activity on every
                // play request, even if the base state was unchanged.
                if (super.play() || !_videoViewModel.model.playInContext)
                {
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            VideoOverlayView.this.play();
                        }
                    });

                    return true;
                }

                return false;
            }

            @Override
            public boolean pause()
            {
                // The private pause runs only when super.pause() returns true.
                if (super.pause())
                {
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            VideoOverlayView.this.pause();
                        }
                    });

                    return true;
                }
                return false;
            }

            @Override
            public void release()
            {
                // Unlike the other overrides, release always schedules the private release,
                // whatever the base delegate did.
                super.release();
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset()
            {
                if (super.reset())
                {
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VideoOverlayView.this.reset();
                        }
                    });

                    return true;
                }
                return false;
            }

            @Override
            public boolean changeVolume(float newVolume)
            {
                return super.changeVolume(newVolume);
            }
        };

        // The model's autoStart and autoStartDelay, together with _executor, let the base delegate
        // schedule onAutoStart. Each override below adds this view's loading and tracking work
        // around the super call.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingActionService, _videoViewModel.model.autoStart, _videoViewModel.model.autoStartDelay, _executor, activityLifecycleService)
        {
            @Override
            public void onNear(int positions)
            {
                super.onNear(positions);
                // Preparing already when the overlay is near means its signal handlers are in
                // place before it comes into view.
                prepare();
            }

            @Override
            public void onInView()
            {
                super.onInView();

                // A view is tracked each time the overlay enters view, and prepare() runs again
                // there. Its flag stops a second subscription.
                _tracker.trackView();
                prepare();
            }

            @Override
            public void onAutoStart()
            {
                // The auto start is tracked here as trackStart(true). The flag then tells the
                // posted private play() to skip its own trackStart(false). If play() returns false
                // nothing is posted, so the flag is cleared here; otherwise it would suppress the
                // tracking of a later manual start.
                _tracker.trackStart(true);
                _autoStartPending = true;
                if (!getPlayDelegate().play()) _autoStartPending = false;
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                unload();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Losing focus always stops and rewinds playback through the delegate, so the
                // view-model reset also runs on the UI thread.
                getPlayDelegate().reset();

                // Compares by enum declaration order: resources are unloaded only when the state
                // is declared before NEAR in LifecycleState.
                if (getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
                    unload();
            }
        };

        // Resumes playback when the shared view model already says playing. The posted play()
        // still returns early unless the lifecycle state is IN_VIEW.
        if (_videoViewModel.isPlaying()) getPlayDelegate().play();
    }

    private void initView()
    {
        // Set the layout props
        Rect boundingRect;

        // Bounds are chosen only from the orientation passed to the constructor. Any orientation
        // other than PORTRAIT uses the landscape bounds.
        if (_orientation == Orientation.PORTRAIT)
             boundingRect = _videoViewModel.model.portraitBounds;
        else boundingRect = _videoViewModel.model.landscapeBounds;

        // Without bounds for this orientation nothing is inflated, so the view has no children and
        // its view fields stay null.
        if (boundingRect == null)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
            return;
        }

        // Only the size comes from the bounds. For example, a Rect from (10,20) to (330,200) gives
        // a 320x180 layout.
        LayoutParams params = new LayoutParams(
                boundingRect.width(),
                boundingRect.height());

        setLayoutParams(params);

        // Inflate our view heirarchy
        inflate(getContext(), R.layout.video_overlay, this);

        // The controls exist in both modes, but they are wired to a player only for in-context
        // playback.
        _videoControls = (CustomVideoControls) findViewById(R.id.videoControls);

        if (_videoViewModel.model.playInContext)
        {
            // Only in-context overlays get a player. Its data URI may be replaced by a remote one
            // through InstantViewingUtils.
            _videoView = (CustomVideoView) findViewById(R.id.videoView);

            // Set up our VideoView
            _videoView.setDataUri(
                _instantViewingUtils.getRemoteUriIfNecessary(_videoViewModel.model.uri));
            // Registers this view for the player's finished, ready, error and play-state
            // callbacks, which drive tracking and finish handling below.
            _videoView.addOnFinishedListener(this);
            _videoView.addOnReadyListener(this);
            _videoView.addOnErrorListener(this);
            _videoView.addOnPlayStateChangeListener(this);
            _videoView.setSize(new Dimension(boundingRect.width(), boundingRect.height()));

            _videoControls.setCustomVideoView(_videoView);
            // Button presses on the controls reach this view through signals. Creation of the
            // media player triggers the handler that claims media focus.
            _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
            _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);
            _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
        }

        _videoContainer = findViewById(R.id.videoContainer);
        // Both stay hidden until playVideo shows the container. reset() hides them again.
        _videoContainer.setVisibility(INVISIBLE);
        _videoControls.setVisibility(INVISIBLE);
    }

    /**
     * Can be called more than once: the _listeningToViewModel flag keeps onNear followed by
     * onInView from adding each handler twice.
     */
    private void prepare()
    {
        if (_videoViewModel.model.playInContext && !_listeningToViewModel)
        {
            _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
            _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

            _listeningToViewModel = true;
        }

        // Fullscreen-only overlays skip the subscription but are still marked ready to display.
        _lifecycleDelegate.setReadyToDisplay(true);
    }

    /**
     * Reverses prepare(): closes the player, removes the view-model handlers if they were added,
     * and marks the overlay not ready to display.
     */
    public void unload()
    {
        if (_videoViewModel.model.playInContext)
        {
            _videoView.close();

            if (_listeningToViewModel)
            {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }

        _lifecycleDelegate.setReadyToDisplay(false);
    }

    @Override
    public View getView()
    {
        return this;
    }

    /**
     * Reports the layer type request as not handled and changes nothing.
     */
    @Override
    public boolean setLayerType(int layerType)
    {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        // The estimate is 0 for every lifecycle state.
        return 0;
    }

    /**
     * Handles the controls' play/pause button. The dispatched value is the state the user asked
     * for, and any state other than PLAYING or PAUSED throws.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler =
        new Signal.Handler<IPlayable.PlayState>()
        {
            @Override
            public void onDispatch(IPlayable.PlayState target)
            {
                if (target == IPlayable.PlayState.PLAYING)
                {
                    // Restarts a finished video: if the finished seek time was 30000 and progress
                    // is also 30000, the player seeks to 0 before playing, so it does not stop
                    // again at once.
                    if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime())
                        _videoView.seekTo(0, true);

                    _playDelegate.play();
                }
                else if (target == IPlayable.PlayState.PAUSED)
                    _playDelegate.pause();
                else
                    throw new IllegalArgumentException("Unexpected play state: " + target);
            }
        };

    private final Signal.Handler<Void> _fullScreenClickedHandler =
            new Signal.Handler<Void>()
            {
                @Override
                public void onDispatch(Void v)
                {
                    launchFullScreenActivity();
                }
            };

    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler =
            new Signal.Handler<CustomVideoView>()
            {
                @Override
                public void onDispatch(CustomVideoView videoOverlayView)
                {
                    // When the player creates its MediaPlayer, this overlay becomes the focus
                    // content of the playback manager.
                    _mediaManager.setFocusContent(VideoOverlayView.this);
                }
            };

    /**
     * Runs on the UI thread through the play delegate. _autoStartPending is read and cleared
     * first, so the flag is used up even when the IN_VIEW check returns early.
     */
    private void play()
    {
        boolean autoStarted = _autoStartPending;
        _autoStartPending = false;

        if (_lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.IN_VIEW)
            return;

        // Manual starts are tracked here. Auto starts were already tracked as trackStart(true) in
        // onAutoStart.
        if (!autoStarted) _tracker.trackStart(false);

        // Ensure we stop any other actions
        if (_currentExecutionDelegate != null)
        {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        _hasPlayedSinceLastReset = true;
        _lifecycleDelegate.manuallyStart();

        // In-context overlays play in place, and all others hand off to the fullscreen activity.
        if (_videoViewModel.model.playInContext)
             playVideo();
        else launchFullScreenActivity();
    }

    private void launchFullScreenActivity()
    {
        // Works out whether fullscreen should continue playing. A prepared player reports its real
        // state, an unprepared one falls back to the view model, and fullscreen-only overlays
        // always play.
        boolean shouldPlay = _videoViewModel.isPlaying();

        if (_videoViewModel.model.playInContext)
        {
            if (_videoView.isPrepared())
                 shouldPlay = _videoView.getState() == CustomVideoView.State.PLAYING;
            else shouldPlay = _videoViewModel.isPlaying();

            // The inline player is paused before the handoff, so the two never play at once.
            _videoView.pause();
        }
        else
        // for fullscreen media, isPlaying when we go into fullscreen
        // should always be true
        shouldPlay = true;

        _launchingFullScreen = true; // tells release() not to send "stop" analytic

        // indicate that there's no active view, so the next view can start the playing
        _mediaManager.setFocusContent(null);

        // update the viewmodel with our current state, so the fullscreen activity will play
        // at the same position we left off
        _videoViewModel.setPlaying(shouldPlay, _videoView, ContentViewModel.DispatchChange.NO);
        // The seek time is taken from the controls' seek bar, not from the player, and both
        // updates pass DispatchChange.NO, unlike pause(), which passes YES.
        _videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, ContentViewModel.DispatchChange.NO);
        // Hands this view model to the folio view model.
        _folioViewModel.setFullscreenVideoOverlay(_videoViewModel);

        // launch the fullscreen activity
        Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the activity to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getContext().startActivity(intent);

        // Because the flag is cleared before returning, only a release that happens within this
        // call skips the stop event.
        _launchingFullScreen = false;
    }

    private void playVideo()
    {
        _videoContainer.setVisibility(VISIBLE);

        // A start is tracked here only when the player is already prepared. For an unprepared
        // player, onReady reports the start once the player is READY and playing.
        if (_videoView.getState() != CustomVideoView.State.UNPREPARED)
        {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        _videoView.play();
    }

    private void pause()
    {
        if (_videoViewModel.model.playInContext)
            _videoView.pause();

        // _videoView is passed as the source, so _isPlayingChangedHandler, which ignores changes
        // from _videoView, does not react to this pause.
        _videoViewModel.setPlaying(
            false,
            _videoView,
            ContentViewModel.DispatchChange.YES);
    }

    private void release()
    {
        // Fullscreen-only overlays have no player, so release does nothing for them.
        if (_videoViewModel.model.playInContext)
        {
            // A stop is reported only for a prepared video that is not at its finished position,
            // and not during a fullscreen handoff.
            if (_videoView.getState() != CustomVideoView.State.UNPREPARED
                    && _videoView.getProgress() != _videoViewModel.getFinishedSeekTime()
                    && !_launchingFullScreen)
            {
                _tracker.trackVideoStop(_videoView.getProgress());
            }

            // Only the player's prepared state is dropped here. Listeners and visibility are left
            // as they are.
            _videoView.unprepare();
        }
    }

    /**
     * Returns the overlay to its initial look: any pending action is cancelled, the player is
     * paused, rewound to 0 and hidden, and the shared view model is reset.
     */
    private void reset()
    {
        // Ensure we stop any other actions
        if (_currentExecutionDelegate != null)
        {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        if (_videoViewModel.model.playInContext)
        {
            // Reports a stop only for a video played since the last reset that was not already
            // stopped at its finished position.
            if (_hasPlayedSinceLastReset
                    && _videoView.getProgress() != _videoViewModel.getFinishedSeekTime())
                _tracker.trackVideoStop(_videoView.getProgress());
            _videoView.pause();
            _videoView.seekTo(0, false);

            _videoControls.setVisibility(INVISIBLE);
            _videoContainer.setVisibility(INVISIBLE);
        }
        // The flag is cleared only after the stop check above, so a stop is reported at most once
        // per played run.
        _hasPlayedSinceLastReset = false;

        // The view-model reset also runs for fullscreen-only overlays.
        _videoViewModel.reset();
    }

    @Override
    public void onFinishedPlaying()
    {
        if (_videoViewModel.model.playInContext)
        {
            // Records the stop at the end position. Because the finished seek time below is set to
            // that same position, a later reset or release finds the two equal and skips a second
            // stop.
            _tracker.trackVideoStop(_videoView.getProgress());
        }

        // We need to set the finished seek position so we don't reset to 0 on hitting play
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());

        // hideWhenFinishedPlaying hides and rewinds the overlay through reset. Otherwise it only
        // pauses, and the container stays visible.
        if (_videoViewModel.model.hideWhenFinishedPlaying)
             _playDelegate.reset();
        else _playDelegate.pause();

        if (_currentExecutionDelegate != null)
        {
            // Completes the pending bound Start action with done(), rather than cancelling it as
            // play, reset and onError do.
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public VideoOverlay getData()
    {
        return _videoViewModel.model;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }

    @Override
    public void resetToInitialState()
    {
        // Goes through the delegate, so the base state and the UI-thread reset stay in step.
        _playDelegate.reset();
    }

    @Override
    public void postInitialize()
    {
    }

    @Override
    public void onReady()
    {
        if (_videoViewModel.model.playInContext)
        {
            // We should only track this if we are ready and playing
            // If we hit play again without resetting the video (i.e.
            // looping content) then we should not track an additional play
            if (_videoView.getState() == CustomVideoView.State.READY
                    && _videoView.isPlaying())
            {
                // Covers a player that was still unprepared when playVideo ran.
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
        }

        // Ensure we seek to the correct pos - only if we haven't been played
        // yet, as resetting our content will already execute this seek
        if (!_hasPlayedSinceLastReset
                && _videoViewModel.getSeekTime() != _videoView.getProgress())
        {
            // For example, a view-model seek time of 12000 with the player at 0 after a fresh
            // prepare seeks to 12000 before any play.
            _videoView.seekTo(_videoViewModel.getSeekTime(), true);
        }
    }

    /**
     * Bound actions are posted to this view's message queue, so playback changes run on the UI
     * thread after the call returns. Pause and Stop report done() immediately, before their posted
     * work runs. Start keeps its delegate for onFinishedPlaying, and action types other than these
     * three are ignored.
     */
    @Override
    public void executeAction(OverlayAction action,
                              IOverlayActionTarget.ExecutionDelegate executionDelegate,
                              OnEventOverlayBinding.Type bindedEventType)
    {
        if (action instanceof StartOverlayAction)
        {
            // A Start is ignored while the in-context player is already playing.
            if (!_videoViewModel.model.playInContext || !_videoView.isPlaying())
            {
                // A newer Start cancels the previous pending delegate before replacing it.
                if (_currentExecutionDelegate != null)
                    _currentExecutionDelegate.cancel();

                _currentExecutionDelegate = executionDelegate;

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _playDelegate.play();
                    }
                });
            }
        }
        else if (action instanceof PauseOverlayAction)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    _playDelegate.pause();
                }
            });

            executionDelegate.done();
        }
        else if (action instanceof StopOverlayAction)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    _playDelegate.reset();
                }
            });

            executionDelegate.done();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        // The same listener object serves both the gesture and double-tap interfaces.
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener =
            new OnGestureListener.SimpleOnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    // While a finger is down, visible controls keep their hide timer off, so they
                    // cannot disappear during the touch. onUp turns the timer back on.
                    if (_videoControls.getVisibility() == View.VISIBLE)
                        _videoControls.setHideTimerEnabled(false);
                    return true;
                }

                @Override
                public boolean onUp(MotionEvent e)
                {
                    if (_videoControls.getVisibility() == View.VISIBLE)
                        _videoControls.setHideTimerEnabled(true);
                    // Return false so the original event is propagated and the double tap handler can be informed
                    return false;
                }

                // Non-pausable, auto-starting in-context video ignores taps. Any other
                // non-pausable setup is logged and handled like the rest. After in-context
                // playback has started, a tap either toggles the controls (showControlsByDefault)
                // or toggles play/pause. Before that, any tap starts playback.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    // Assert video properties are as we expect
                    if (!_videoViewModel.model.allowPause)
                    {
                        // Non-pausable autostarting in-context video ignores taps
                        if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart)
                            return false;

                        DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: " +
                                "allowPause == false preconditions not met");
                    }

                    // If the video properties are correct, we can define our single tap behavior
                    if (_videoViewModel.model.playInContext
                            && _hasPlayedSinceLastReset)
                    {
                        // Assert allowPause == false does not occur
                        if (!_videoViewModel.model.allowPause
                                && (!_videoViewModel.model.playInContext || !_videoViewModel.model.autoStart))
                        {
                            DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: " +
                                    "video does not support allowPause == false");
                        }

                        if (_videoViewModel.model.showControlsByDefault)
                        {
                            // Every tap that toggles the controls reports a start, whether it
                            // shows or hides them.
                            _tracker.trackStart(false);
                            // Show/hide the controls
                            int newVisibility = (_videoControls.getVisibility() == VISIBLE) ? INVISIBLE : VISIBLE;
                            _videoControls.setVisibility(newVisibility);

                            if (_videoControls.getVisibility() == VISIBLE)
                                _videoControls.setHideTimerEnabled(true);
                        }
                        else
                        {
                            // Pause/play the video
                            if(_videoView.getState() == CustomVideoView.State.PLAYING) {
                               _playDelegate.pause();
                            } else {
                                _playDelegate.play();
                            }
                        }
                    }
                    else
                    {
                        // Not yet playing in context: start playback
                        _playDelegate.play();
                    }

                    return true;
                }

            };

    @Override
    public void onError(MediaPlayer mp, int what, int extra)
    {
        // The error is logged with the overlay id, and a pending bound action is cancelled.
        // Playback state is left unchanged.
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured rendering video overlay (what=%d, extra=%d) (id = %s)",
                what, extra, _videoViewModel.model.id);

        // Assert that we complete any pending action
        if (_currentExecutionDelegate != null)
        {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate()
    {
        return _playDelegate;
    }

    /**
     * Applies seek changes made by sources other than this view's player. If the new seek time
     * equals the finished seek time and hideWhenFinishedPlaying is set, the overlay is reset
     * instead. For example, an outside seek to 15000 moves both the player and the seek bar to
     * 15000.
     */
    private final Signal.Handler<CustomVideoView> _seekChangedHandler =
        new Signal.Handler<CustomVideoView>()
        {
            @Override
            public void onDispatch(CustomVideoView target)
            {
                if (target != _videoView)
                {
                    if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()
                            && _videoViewModel.model.hideWhenFinishedPlaying)
                        _playDelegate.reset();
                    else
                    {
                        int seekTime = _videoViewModel.getSeekTime();
                        _videoView.seekTo(seekTime, true);
                        _videoControls.setSeekBarProgress(seekTime);
                    }
                }
            }
        };

    /**
     * Follows playing-flag changes from other sources: it plays only when the model says playing
     * and playback is in context, and pauses otherwise.
     */
    private final Signal.Handler<Object> _isPlayingChangedHandler =
        new Signal.Handler<Object>()
        {
            @Override
            public void onDispatch(Object target)
            {
                if (target != _videoView)
                {
                    if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext)
                         _playDelegate.play();
                    else _playDelegate.pause();
                }
            }
        };

    @Override
    public void onPlayStateChange(Playing playing)
    {
        // Playing.NO is tracked as a pause, and any other value as a resume, both at the player's
        // current progress.
        if (_videoViewModel.model.playInContext)
        {
            if (playing == Playing.NO)
                 _tracker.trackVideoPause(_videoView.getProgress());
            else _tracker.trackVideoResume(_videoView.getProgress());
        }
    }
}
