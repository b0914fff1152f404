/*
 * Library screen activity. Its dependencies are injected in the constructor from the application's
 * object graph. onCreate then either finishes at once or locks the screen to portrait and places
 * the library fragment. That fragment is HTML or native depending on what AssetUtils reports, and
 * a fragment already present under the tag is reused. showAuthentication shows the authentication
 * dialog, set up with the injected services, unless one is already showing.
 * shouldDisableNativeAlert uses the same availability check.
 */
package com.rennovan.informes.android.sf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory;
import com.rennovan.informes.android.sf.auth.AuthenticationFragment;
import com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.purchasing.PurchasingActivity;
import com.rennovan.informes.android.sf.utils.AssetUtils;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import javax.inject.Inject;

public class LibraryActivity extends PurchasingActivity {
    /**
     * Tag under which the library fragment is stored, so it can be found again after the activity
     * is recreated.
     */
    protected static final String LIBRARY_FRAGMENT_TAG = "libraryFragmentTag";
    public static final String AUTH_DIALOG_TAG = "authDialog";

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    AssetUtils _assetUtils;

    /**
     * Injection runs in the constructor, before onCreate, so MainApplication.onCreate must already
     * have run; before that getApplication returns null.
     */
    public LibraryActivity() {
        MainApplication.getApplication()
                .getApplicationGraph()
                .inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        // Finishes only when this is not the task root and the intent carries
        // FLAG_ACTIVITY_NEW_TASK; a root instance, or one launched without that flag, goes on to
        // build the screen.
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            finish();
        } else {
            _deviceUtils.setRequestedOrientation(this, SupportedOrientations.PORTRAIT_ONLY);
            super.setContentView(R.layout.activity_library);

            FragmentTransaction tr = getFragmentManager().beginTransaction();
            Fragment libFragment = getFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
            Fragment nativeLibrary;
            // The HTML or native choice is made only when no tagged fragment exists, so a change
            // in library availability does not swap a fragment that survived recreation.
            if (libFragment == null) {
                if (isHTMLLibraryEnabled()) {
                    nativeLibrary = new HtmlLibraryFragment();
                } else {
                    nativeLibrary = new NativeLibraryFragment();
                }
            } else {
                nativeLibrary = libFragment;
            }

            // replace removes whatever else is in the frame before adding the fragment under the
            // tag.
            tr.replace(R.id.activity_frame, nativeLibrary, LIBRARY_FRAGMENT_TAG);
            tr.commit();
        }
    }

    public void showAuthentication() {
        FragmentManager fm = getFragmentManager();
        Fragment s = fm.findFragmentByTag(AUTH_DIALOG_TAG);
        // A dialog already present under the tag blocks a second one.
        if (s == null) {
            AuthenticationFragment authFragment = new AuthenticationFragment();
            authFragment.init(_libraryModel,
                    _authenticationHandlerFactory,
                    _authProgressDialogFactory,
                    _networkUtils,
                    _settingsService,
                    _externalIntentHandler);
            authFragment.show(getFragmentManager(), AUTH_DIALOG_TAG);
            // Runs the show transaction at once, so an immediate second call finds the dialog by
            // tag and does not open another.
            getFragmentManager().executePendingTransactions();
        }
    }

    public boolean shouldDisableNativeAlert() {
        // True exactly when the HTML library is in use.
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled() {
        // Evaluated again on each call, not cached.
        return _assetUtils.evaluateLibraryAvailability();
    }
}
