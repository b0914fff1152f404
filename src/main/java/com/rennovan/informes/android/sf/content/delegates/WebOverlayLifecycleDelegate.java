/*
 * Links a web overlay view's loading to its lifecycle state and its auto-start settings. With
 * auto-start on and a zero delay, content loads as soon as the overlay is near and stays loaded on
 * unfocus. Otherwise, coming into view only marks the overlay ready to display, and loading waits
 * for onAutoStart. Leaving the neighborhood unloads content and resets auto-start. Each queued
 * load or unload cancels the pending one.
 */
package com.rennovan.informes.android.sf.content.delegates;

import com.rennovan.informes.android.sf.content.overlays.OverlayLifecycleDelegate;
import com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * An object representing the lifecycle states associated with a web overlay.
 */
public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate
{
    private final WebOverlayView _webOverlayView;

    private final Object _loadContentLock = new Object();
    private Runnable _loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _webOverlayView.loadContent();
        }
    };

    private Runnable _unloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _webOverlayView.unloadContent();
        }
    };

    /**
     * Kept alongside the values passed to the superclass so that the load decisions below can read
     * them.
     */
    private final boolean _shouldAutoStart;
    private final int _autoStartDelay;

    WebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean shouldAutoStart, int autoStartDelay,
                                Executor executor, ActivityLifecycleService lifecycleService)
    {
        super(webOverlayView, shouldAutoStart, autoStartDelay, executor, lifecycleService);
        _webOverlayView = webOverlayView;
        _autoStartDelay = autoStartDelay;
        _shouldAutoStart = shouldAutoStart;
    }

    @Override
    public void onAutoStart()
    {
        super.onAutoStart();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");

        // Only an auto-starting overlay is tracked as started and loaded here.
        if (_shouldAutoStart)
        {
            _webOverlayView.getTracker().trackStart(true);
            loadContent();
        }
    }

    @Override
    public void onInView()
    {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        // With auto-start off, or with a nonzero delay such as 500, entering view only flags
        // readiness. A zero-delay auto-start queues the load instead, which onNear may already
        // have queued.
        if (!_shouldAutoStart || _autoStartDelay != 0)
        {
            setReadyToDisplay(true);
        }
        else
        {
            // If the delay is set to zero, we're auto starting at near priority
            loadContent();
        }
    }

    @Override
    public void onNear(int subPriority)
    {
        super.onNear(subPriority);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        // If the auto-start is enabled, we want to start loading at the near priority.
        if (_shouldAutoStart && _autoStartDelay == 0)
            loadContent();
    }

    @Override
    public void onOutside()
    {
        // Read before super.onOutside overwrites it, so an unload is posted only when coming from
        // FAR, NEAR or IN_VIEW, and not on a repeated OUTSIDE or after EXIT_FAR.
        IContentLifecycle.LifecycleState currentLifecycleState = _state;
        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        if (currentLifecycleState.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal())
        {
            unloadContent();
        }

        resetAutoStart();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");

        unloadContent();
        resetAutoStart();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // Only a zero-delay auto-starting overlay that is still in the neighborhood keeps its
        // content and reloads next time. Every other case unloads it.
        if (_state.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal()
                && _shouldAutoStart
                && _autoStartDelay == 0)
        {
            _webOverlayView.forceNextReload();
        }
        else
        {
            unloadContent();
        }
    }

    private void loadContent()
    {
        postExclusively(_loadRunnable);
    }

    private void unloadContent()
    {
        postExclusively(_unloadRunnable);
    }

    private void postExclusively(Runnable command)
    {
        // Removing both pending runnables and posting the new one happen under one lock, so this
        // delegate's calls leave at most one of load or unload queued.
        synchronized (_loadContentLock)
        {
            removeSupercededCallbacks();

            _webOverlayView.post(command);
        }
    }

    private void removeSupercededCallbacks()
    {
        _webOverlayView.removeCallbacks(_unloadRunnable);
        _webOverlayView.removeCallbacks(_loadRunnable);
    }
}
