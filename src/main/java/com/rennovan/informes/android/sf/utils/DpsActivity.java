package com.rennovan.informes.android.sf.utils;

import android.app.Activity;

import com.rennovan.informes.android.sf.MainApplication;

import javax.inject.Inject;

/**
 * Base of the viewer's activities. The resumed one is the application's current activity, which
 * operations and services use to show dialogs and start activities; none is current while the
 * application is in the background.
 * <p>
 * Subclasses inject themselves in their constructor, which also injects these members. Injecting
 * the lifecycle service builds it, so it is listening before this activity's own lifecycle
 * starts.
 */
public class DpsActivity extends Activity
{
    @Inject ActivityLifecycleService _activityLifecycleService;

    @Override
    protected void onResume()
    {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        // Another activity may already have taken over.
        if (MainApplication.getCurrentActivity() == this)
        {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
