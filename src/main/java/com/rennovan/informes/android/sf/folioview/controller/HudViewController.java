/*
 * Shows and hides an activity's action bar and system UI (the HUD), and hides them again on a
 * timer. The activity is held through a weak reference, so each method first checks whether it is
 * still reachable and does nothing if it is gone. showHud re-arms the timer by posting a
 * HudTimerTask to the content view; after HUD_TIMEOUT the task calls hideHud, which cancels the
 * timer. initWithFolio asks for the action bar window feature, so it must run before the activity
 * sets its content.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.model.Marketplace;
import com.rennovan.informes.android.sf.model.Folio;

import java.lang.ref.WeakReference;

import net.jcip.annotations.GuardedBy;

public class HudViewController {

    /**
     * Milliseconds, because it is passed straight to View.postDelayed.
     */
    static final long HUD_TIMEOUT = 3000;

    private final WeakReference<Activity> _activity;
    /**
     * Holds at most one pending hide task, so it can be removed from the view before a new one is
     * posted.
     */
    @GuardedBy("this")
    private Runnable _hudTimerTask = null;
    private final SettingsService _settingsService;

    /**
     * @param activity the activity to control, must not be null
     */
    HudViewController(final Activity activity,
                                SettingsService settingsService)
    {
        // Fails early, because a null would be wrapped in the weak reference and make every later
        // call quietly do nothing.
        if (activity == null) {
            throw new NullPointerException("Expected a non-null activity!");
        }
        this._activity = new WeakReference<Activity>(activity);
        this._settingsService = settingsService;
    }

    /**
     * Initialize this controller with a folio.
     *
     * @param folio the folio.
     */
    public void initWithFolio(final Folio folio)
    {
        final Activity activity = _activity.get();
        if (activity != null) {
            // Android only accepts window feature requests before content is added to the window.
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            final ActionBar actionBar = activity.getActionBar();
            if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setTitle(folio.getMagazineTitle());
            actionBar.setSubtitle(folio.getFolioNumber());
        }
    }

    /**
     * Reset the HUD timeout.
     */
    public synchronized void startHudTimer()
    {
        // Removes the previous task first, so only one hide is pending and its 3000 ms countdown
        // starts again from now.
        stopHudTimer();
        _hudTimerTask = new HudTimerTask(this);
        getContentView().postDelayed(_hudTimerTask, HUD_TIMEOUT);
    }

    /**
     * Cancel any pending hud hide timers.
     */
    public synchronized void stopHudTimer()
    {
        if (_hudTimerTask != null) {
            getContentView().removeCallbacks(_hudTimerTask);
            _hudTimerTask = null;
        }
    }

    /**
     * Hide the HUD elements.
     */
    @SuppressLint("InlinedApi")
    public void hideHud()
    {
        final Activity activity = _activity.get();
        if (activity != null) {
            activity.getActionBar().hide();
        }
        final View contentView = getContentView();
        if (contentView != null) {
            // The flags are applied only above API 15. The two layout flags keep the content laid
            // out the same whether or not the status bar shows.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // Nothing is left to auto-hide, so any pending timer is dropped.
            stopHudTimer();
        }
    }

    /**
     * Show the HUD elements.
     */
    @SuppressLint("InlinedApi")
    public void showHud()
    {
        final Activity activity = _activity.get();
        if (activity != null) {
            activity.getActionBar().show();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        final View contentView = getContentView();
        if (contentView != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Leaves out SYSTEM_UI_FLAG_FULLSCREEN so the status bar comes back, but keeps the
                // layout flags so the content does not shift.
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // Each show re-arms the auto-hide, so the HUD hides again HUD_TIMEOUT after it was
            // last shown.
            startHudTimer();
        }
    }

    /**
     * Check if hud is visible.
     */
    public boolean hudIsVisible()
    {
        final Activity activity = _activity.get();
        // Judged from the action bar alone; returns false once the activity has been collected.
        return activity != null && activity.getActionBar().isShowing();
    }

    //region Private methods

    private View getContentView()
    {
        final Activity activity = _activity.get();
        // Returns the activity's root content container, or null once the activity has been
        // collected.
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }

    //endregion

    //region Nested classes

    /* package */ static final class HudTimerTask implements Runnable
    {
        private final HudViewController _controller;

        HudTimerTask(final HudViewController controller)
        {
            this._controller = controller;
        }

        @Override
        public void run()
        {
            _controller.hideHud();
        }
    }

    //endregion
}
