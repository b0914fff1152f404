package com.rennovan.informes.android.sf.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.analytics.UrlDestination;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens URIs and intents through the activity currently in the foreground, and optionally tracks
 * HTTP link clicks first.
 */
@Singleton
public class ExternalIntentHandler {

    @Inject
    TrackerService _trackerService;

    public ExternalIntentHandler() {
        // Fills _trackerService from the application graph; it stays null until this call returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public boolean handleUriWithAnalytics(final Uri uri, final String contentName,
                                          final OverlayType overlayType) {
        if (UriUtils.isHttpUri(uri)) {
            // Clicks are tracked only while an activity is in the foreground, but the URI is still
            // passed to handleUri either way.
            if (MainApplication.getCurrentActivity() != null) {
                _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER,
                        contentName, overlayType);
            }
        } else {
            // Only HTTP URIs are tracked; others are ignored.
            DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
        }
        // The return value depends only on whether the intent could be handled, not on whether
        // tracking happened.
        return handleUri(uri);
    }

    public boolean handleUri(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return handleIntent(intent);
    }

    /**
     * Uses the current activity as context to fire an {@link android.content.Intent Intent}.
     * Logs an error if no {@link android.app.Activity Activity} is currently in the foreground
     * or if no {@link android.app.Activity Activities} are able to perform the intent.
     *
     * @param intent Intent to perform
     * @return true if {@link android.app.Activity Activity} is found to perform intent
     */
    public boolean handleIntent(final Intent intent) {
        boolean linkHandled = false;
        final Activity currentActivity = MainApplication.getCurrentActivity();
        // Without a foreground activity there is no context to start the intent from, so false is
        // returned.
        if (currentActivity == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
                    "No context available for the external intent: " + intent.getDataString());
        } else {
            // Fire intent
            linkHandled = handleIntent(intent, currentActivity);
        }

        return linkHandled;
    }

    private boolean handleIntent(final Intent intent, final Context context) {
        boolean linkHandled = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // Reports true as soon as a matching activity is resolved, even if startActivity then
        // throws ActivityNotFoundException.
        if (activities != null && !activities.isEmpty()) {
            linkHandled = true;
            try {
                context.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
        } else {
            // No installed activity can handle the intent; just log an error.
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
                    "No activities available that can perform "
                            + "intent: " + intent.getDataString());
        }
        return linkHandled;
    }
}
