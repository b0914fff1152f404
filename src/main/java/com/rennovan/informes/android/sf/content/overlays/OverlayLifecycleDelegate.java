/*
 * Adds overlay-specific behaviour to ContentLifecycleDelegate. The overlay is registered with the
 * binding service on each near, in-view and far transition and unregistered in onExitFar. When
 * auto-start is enabled and the content is both in view and focused, onAutoStart runs, either
 * inline or on the executor after an optional delay. Leaving view, losing focus or a FolioActivity
 * pause cancels a start that has not happened yet. The pause handler is added in the constructor
 * and removed only in onExitFar.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.app.Activity;

import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Base class for Overlay content lifecycles. It adds support for an optionally delayed autostart
 * once the overlay is in view and focused.
 *
 * The pending autostart is cancelled when the overlay leaves view or the folio activity pauses.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {

    /**
     * Waits on its own monitor so cancel's notifyAll can cut the delay short. After waking it
     * re-checks the cancel flag and the outer delegate's state, so a cancel or a state change
     * during the wait prevents the start.
     */
    private class DelayedStarter implements Runnable {

        private int _delay;
        private boolean _canceled = false;
        private boolean _hasStarted = false;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            // With a delay of 500 the wait lasts up to 500 ms; a cancel after 200 ms wakes it at
            // once with _canceled true, and onAutoStart is skipped. An interrupt also ends the
            // wait early and is ignored.
            if (_delay > 0) {
                try {
                    wait(_delay);
                } catch (InterruptedException e) {
                }
            }

            // Reads the outer _state and _isFocused, possibly from the executor thread.
            // onAutoStart runs while this object's lock is held.
            if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        /**
         * Being synchronized, cancel blocks until a running onAutoStart returns. It returns false
         * once the start has happened, and callers use that result.
         */
        public synchronized boolean cancel() {
            _canceled = true;
            notifyAll();
            return !_hasStarted; // true if the start had not happened yet
        }
    }

    /**
     * While non-null, autoStart schedules nothing more, so at most one start is pending or done
     * until the starter is cleared.
     */
    private DelayedStarter _starter;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private OverlayBindingActionService _bindingService;
    private final ActivityLifecycleService _activityLifecycleService;
    /**
     * Kept so the exact handler instance can be removed from the paused signal in onExitFar.
     */
    private final Signal.Handler<Activity> _activityPausedHandler;

    public OverlayLifecycleDelegate(IContent content,
                                    OverlayBindingActionService bindingService,
                                    boolean autoStart,
                                    int autoStartDelay,
                                    Executor executor,
                                    ActivityLifecycleService activityLifecycleService) {
        super(content, LoadPriority.ContentType.OVERLAY);

        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;

        // Without a lifecycle service no pause handler is registered, so an activity pause does
        // not cancel a pending start.
        if (activityLifecycleService != null) {
            _activityLifecycleService = activityLifecycleService;
            _activityPausedHandler = new Signal.Handler<Activity>() {
                @Override
                public void onDispatch(Activity value) {
                    if (value instanceof FolioActivity) {
                        cancelAutoStart();
                    }
                }
            };
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        } else {
            _activityLifecycleService = null;
            _activityPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IContent content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService) {
        this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService);
    }

    public OverlayLifecycleDelegate(IContent content, OverlayBindingActionService bindingService) {
        // Auto-start is off here, so the null executor is never used.
        this(content, bindingService, false, 0, null, null);
    }

    @Override
    public void onInView() {
        // Registration also runs in onNear and onFar, so registerOverlay is called again for the
        // same overlay on each of these transitions.
        registerWithBindingService();
        super.onInView();

        // Runs after super.onInView because autoStart only acts when _state is IN_VIEW.
        autoStart();
    }

    public void onAutoStart() {
        // optional hook
    }

    /**
     * Only cancels a pending auto-start and does not call onAutoStart; outside IN_VIEW it just
     * logs an error.
     */
    public void manuallyStart() {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS,
                  "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",
                  _content.getClass().getSimpleName(),
                  _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int posn) {
        registerWithBindingService();
        super.onNear(posn);

        cancelAutoStart();
    }

    @Override
    public void onFar(int position) {
        registerWithBindingService();
        super.onFar(position);

        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();

        cancelAutoStart();
        unregisterWithBindingService();

        // After this the handler is gone, so later pauses are ignored even if the content comes
        // back into view.
        if (_activityLifecycleService != null) {
        	_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();

        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();

        // Reset rather than cancel, so refocusing while still in view can auto-start again.
        resetAutoStart();
    }

    private void autoStart() {
        if (_autoStart && _starter == null && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
            // A zero or negative delay may run inline, but a positive delay always needs a
            // non-null executor.
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);

                if (_executor != null) {
                    _executor.execute(_starter);
                } else {
                    // With no executor, onAutoStart runs on the caller's thread before autoStart
                    // returns.
                    _starter.run();
                }
            } else {
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }

    /**
     * Always clears the starter, even one that has already started, so a later focus can trigger a
     * new auto-start.
     */
    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    /**
     * Keeps a starter that has already fired, which stops a second auto-start on returning into
     * view until resetAutoStart clears it on unfocus.
     */
    private void cancelAutoStart() {
        // Cancel anything that's already waiting to start.
        if (_starter != null && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            // Requires the content's view to implement IOverlayView; otherwise the cast throws
            // ClassCastException.
            Article article = ((IOverlayView)_content.getView()).getArticle();
            Overlay overlay = ((IOverlayView)_content.getView()).getData();
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content.getView()).getArticle();
            Overlay overlay = ((IOverlayView)_content.getView()).getData();
            _bindingService.unregisterOverlay(article, overlay);
        }
    }
}
