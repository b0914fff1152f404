/*
 * Shows the library as a grid of folio covers with a progress bar, an options menu and, in the
 * content-viewer configuration, an info panel, and keeps them in step with library, network and
 * sign-in changes. Dependencies are injected in the constructor and the instance is retained, so
 * the signal handlers added in onCreate stay registered until onDestroy removes them. onCreateView
 * builds the grid and its adapter, onStart starts a library update and attaches a preview caching
 * strategy, and onStop detaches that strategy and frees image memory. Handlers may fire off the UI
 * thread, so every view change they cause is posted through ThreadUtils.
 */
package com.rennovan.informes.android.sf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.library.CoverAdapter;
import com.rennovan.informes.android.sf.library.CoverGridView;
import com.rennovan.informes.android.sf.library.LibraryInfoView;
import com.rennovan.informes.android.sf.library.PreviewCachingStrategy;
import com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.model.LibraryViewModel;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.operation.SignOut;
import com.rennovan.informes.android.sf.library.operation.Subscribe;
import com.rennovan.informes.android.sf.library.operation.exceptions.DistributionException;
import com.rennovan.informes.android.sf.library.operation.exceptions.PurchasingException;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.placeholder.SdcardBrowserActivity;
import com.rennovan.informes.android.sf.purchasing.PurchasingService;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.UriUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class NativeLibraryFragment extends Fragment {
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject SettingsService _settingsService;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject DeviceUtils _deviceUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject BackgroundExecutor _executor;
    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;


    /**
     * Indeterminate activity indicator. It is shown while a library update, sign-out or subscribe
     * operation runs and hidden when that operation's work-done signal fires.
     */
    private ProgressBar _progressBar;

    /**
     * Stays null unless the content-viewer setting is on, because it is only inflated in that
     * case. setupLibraryInfoView checks the same setting before touching it.
     */
    private LibraryInfoView _libraryInfoView;
    private CoverGridView _gridView;
    /**
     * Non-null only between onStart and onStop. The same object serves as the adapter's data set
     * observer and the grid's scroll listener.
     */
    private PreviewCachingStrategy _cachingStrategy = null;
    /**
     * Set on every start and cleared only when a LibraryUpdate completes. While it is true,
     * regaining a connection starts another update.
     */
    private boolean _libraryUpdateNeeded = true;
    /**
     * Set once the options menu has been created; menu invalidation is skipped until then.
     */
    private boolean _optionsMenuCreated = false;


    public NativeLibraryFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The handlers are field initializers, so they already exist here. Each add is paired with
        // a remove in onDestroy, which for a retained fragment runs once, when the fragment is
        // finally destroyed.
        _libraryModel.getChangedSignal().add(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
        _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
        _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View fragmentView = inflater.inflate(R.layout.fragment_native_library, container, false);
        _progressBar = (ProgressBar) fragmentView.findViewById(R.id.activity_bar);
        _progressBar.setIndeterminate(true);
        _gridView = (CoverGridView) fragmentView.findViewById(R.id.gridview);
        // The info panel is inflated into the activity frame only in this configuration. Its
        // visibility is then set from the current sign-in and folio state.
        if (_settingsService.isAdobeContentViewer()) {
            FrameLayout frameLayout = (FrameLayout) fragmentView.findViewById(R.id.activity_frame);
            inflater.inflate(R.layout.view_library_info, frameLayout);

            _libraryInfoView = (LibraryInfoView) fragmentView.findViewById(R.id.library_info_view);
            _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);
            setupLibraryInfoView();
        }

        // The adapter is built and set here because onStart reads it back from the grid to
        // register the caching strategy. onStart therefore depends on this view existing.
        CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider,
                _libraryViewModel.getDisplayableFolios());
        _libraryViewModel.updateDisplayableFolios();
        _gridView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each return to the foreground treats the library as possibly stale until an update
        // completes.
        _libraryUpdateNeeded = true;

        // Only start the library update if no state changing operation is pending.
        if (_libraryModel.getCurrentStateChangingOperation() == null) {
            _libraryModel.update();
        }

        // A fresh strategy for this grid is created on each start and hooked up both to adapter
        // data changes and to scroll events.
        _cachingStrategy = _cachingStrategyFactory.create(_gridView);
        _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(_cachingStrategy);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering needs the same strategy reference, so the field is cleared only after this
        // call.
        _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(null);
        _cachingStrategy = null;

        // Cached previews and bitmap resources are released while the fragment is not visible, and
        // onStart builds a new caching strategy afterwards.
        _previewProvider.stopCachingAndClearMemoryCache();
        _bitmapFactory.releaseResources(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.activity_library, menu);

        // hide the sign-in item when an account id is set without an integrator id
        if (Strings.isNullOrEmpty(_settingsService.getString("IntegratorId")) &&
                !Strings.isNullOrEmpty(_settingsService.getString("AccountId"))) {
            // If IntegratorId is non-empty, the item stays whatever AccountId holds.
            menu.removeItem(R.id.menu_authenticate);
        }
        // show the subscribe menu item only if a subscription ID has been defined for the app
        if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription"))) {
            menu.removeItem(R.id.menu_subscribe);
        }
        // show the privacy policy menu item only if the policy URL is valid and not a file URI
        String privacyPolicyUrl = _settingsService.getString("PrivacyPolicyUrl");
        // For example, a malformed URL fails the first check and a valid file URI passes the
        // second, so either one removes the item. Only a valid URI that is not a file URI keeps
        // it.
        if (!UriUtils.isUriValid(privacyPolicyUrl) || UriUtils.isFileUriValid(privacyPolicyUrl)) {
            menu.removeItem(R.id.menu_privacy_policy);
        }
        // always removed
        menu.removeItem(R.id.menu_sdcard_browser);
        menu.removeItem(R.id.menu_update_library);

        // From here on, workaroundMenuPrerendering may invalidate the menu.
        _optionsMenuCreated = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for items removed in onCreateOptionsMenu, so both lookups are
        // guarded.
        MenuItem authenticateItem = menu.findItem(R.id.menu_authenticate);
        if (authenticateItem != null) {
            // The title reflects the sign-in state at prepare time, so a sign-in change needs the
            // menu invalidated before the title refreshes.
            if (_libraryModel.isSignedIn()) {
                authenticateItem.setTitle(getResources().getString(R.string.authenticationTitleSignedIn));
            } else {
                authenticateItem.setTitle(getResources().getString(R.string.authenticationTitleSignedOut));
            }
        }
        MenuItem subscribeItem = menu.findItem(R.id.menu_subscribe);
        if (subscribeItem != null) {
            if (_libraryModel.isCurrentlySubscribed()) {
                subscribeItem.setVisible(false);
            } else {
                subscribeItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A signed-in user is signed out through the library model. Otherwise the hosting activity
        // is asked to show sign-in.
        if (item.getItemId() == R.id.menu_authenticate) {
            if (_libraryModel.isSignedIn()) {
                _libraryModel.signOut();
            } else {
                showAuthentication();
            }
        } else if (item.getItemId() == R.id.menu_subscribe) {
            showSubscription();
        } else if (item.getItemId() == R.id.menu_privacy_policy) {
            // The URL is read again when the item is selected rather than kept from menu creation.
            Uri privacyUri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
            _externalIntentHandler.handleUriWithAnalytics(privacyUri, null, OverlayType.APPLICATION);
        } else if (item.getItemId() == R.id.menu_about) {
            showAboutDialog();
        } else if (item.getItemId() == R.id.menu_sdcard_browser) {
            Intent sdCardActivity = new Intent(getActivity(), SdcardBrowserActivity.class);
            startActivityForResult(sdCardActivity, 0);
        } else if (item.getItemId() == R.id.menu_update_library) {
            _libraryModel.update();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAuthentication() {
        // Does nothing when the fragment is detached or hosted by any other activity.
        if (getActivity() instanceof LibraryActivity) {
            ((LibraryActivity) getActivity()).showAuthentication();
        }
    }

    /**
     * Initiates and displays the subscription dialog
     */
    public void showSubscription() {
        // The activity is read on the calling thread, before the background task runs, and passed
        // to the purchasing service from there.
        final LibraryActivity activity = (LibraryActivity) getActivity();

        // The purchase runs on a background thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sku = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
                    // The purchase runs on the executor thread. An ERROR response is logged as
                    // cancelled or failed, and any other response is passed with the SKU to the
                    // library model.
                    PurchasingService.PurchaseResponse response = _purchasingServiceFactory.getPurchasingService().purchase(activity, sku, "");
                    if (response.response == PurchasingService.Response.ERROR) {
                        DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
                    } else {
                        _libraryModel.subscribe(sku, response);
                    }
                } catch (Exception ex) {
                    // Any exception, whether from reading settings, the purchasing service or the
                    // model, is logged here and not rethrown, so the user sees no alert for it.
                    DpsLog.i(DpsLogCategory.PURCHASING, ex,
                            "[%s] Something went wrong while purchasing a subscription %s",
                            _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
                }
            }
        });
    }

    /**
     * Shows application information and versioning.
     */
    private void showAboutDialog() {
        // For example, with an empty client version and a viewer version that compacts to S, the
        // text is the magazine id, a blank line, then vS, plus the disclosure in the
        // content-viewer configuration.
        String appInfoText = getResources().getString(R.string.magazineId) + "\n\n";
        final String clientVersion = _deviceUtils.getClientVersion();
        if (!clientVersion.isEmpty()) {
            appInfoText += clientVersion;
        } else {
            appInfoText += "v" + MainApplication.VIEWER_VERSION.toCompactString();
        }
        if (_settingsService.isAdobeContentViewer()) {
            appInfoText += "\n\n";
            appInfoText += getResources().getString(R.string.third_party_disclosure);
        }

        // The dialog is built on the application's current activity rather than this fragment's.
        // If there is none, only an error is logged.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            AlertDialog.Builder d = new AlertDialog.Builder(currentActivity)
                    .setMessage(appInfoText)
                    .setPositiveButton(R.string.alert_ok, null);
            d.show();
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
        }
    }

    private void alert(final int messageId) {
        // The activity is read before posting, so the dialog uses the activity the fragment had
        // when the alert was raised.
        final Activity activity = getActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A message id of 0 shows nothing.
                if (messageId != 0) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity)
                                    .setMessage(messageId)
                                    .setPositiveButton(R.string.alert_ok, null);
                    builder.show();
                }
            }
        });
    }

    /**
     * Invalidates the menu only once it has been created. invalidateOptionsMenu makes the
     * framework rebuild and re-prepare the menu, which refreshes the sign-in title and the
     * subscribe item's visibility.
     */
    private void workaroundMenuPrerendering() {
        if (_optionsMenuCreated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, since the fragment may have been detached between
                    // posting and running.
                    if (NativeLibraryFragment.this.getActivity() != null) {
                        NativeLibraryFragment.this.getActivity().invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    private void setupLibraryInfoView() {
        if (_settingsService.isAdobeContentViewer()) {
            // For example, a signed-out user with no folios sees the panel, and signing in or
            // having one folio hides it. INVISIBLE keeps the panel's layout space.
            if (!_authenticationProvider.isAuthenticated() &&
                    _libraryModel.getFolios().isEmpty()) {
                _libraryInfoView.setVisibility(View.VISIBLE);
            } else {
                _libraryInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every view update from a signal handler goes through here, because those handlers may be
     * called off the UI thread.
     */
    private void runOnUiThread(Runnable r) {
        _threadUtils.runOnUiThread(r);
    }

    /**
     * When a new state-changing operation appears, this handler shows progress and listens for the
     * operation to finish. When the subscription state changes, it refreshes the menu.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> properties) {
                    for (PropertyChange<LibraryModel> property : properties) {
                        if (property.getPropertyName().equals("currentStateChangingOperation")) {
                            @SuppressWarnings("rawtypes")
                            Operation operation = _libraryModel.getCurrentStateChangingOperation();

                            if ((operation instanceof LibraryUpdate) ||
                                    (operation instanceof SignOut) ||
                                    (operation instanceof Subscribe)) {
                                // With addOnce, the done handler fires at most once for this
                                // operation. Each later operation gets its own registration when
                                // the property changes again.
                                operation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _progressBar.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            // A Subscribe operation also gets a one-time listener that turns a
                            // purchasing failure into an alert.
                            if (operation instanceof Subscribe) {
                                ((Subscribe) operation).getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
                            }
                        }
                        if (property.getPropertyName().equals("isCurrentlySubscribed")) {
                            workaroundMenuPrerendering();
                        }
                    }
                }
            };

    private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler =
            new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> operation) {
                    // Only a PurchasingException leads to an alert. Other failures and successful
                    // runs are ignored here.
                    Throwable thrown = operation.getThrowable();

                    if (thrown instanceof PurchasingException) {
                        PurchasingException ex = (PurchasingException) thrown;
                        alert(ex.getAlertMessageId());
                    }
                }
            };

    private final Signal.Handler<NetworkInfo> _networkChangeHandler =
            new Signal.Handler<NetworkInfo>() {
                @Override
                public void onDispatch(NetworkInfo currentNetwork) {
                    // All conditions must hold: an update still outstanding, a non-null connected
                    // network, and no operation in progress. This keeps a connection change during
                    // an update from starting a second one.
                    if (_libraryUpdateNeeded && (currentNetwork != null) &&
                            currentNetwork.isConnected() &&
                            _libraryModel.getCurrentStateChangingOperation() == null) {

                        // A connection is available again, so update the library regardless
                        // of the connection type.
                        _libraryModel.update();
                    }
                }
            };

    private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler =
            new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> operation) {
                    // Only a LibraryUpdate changes _libraryUpdateNeeded. Sign-out and subscribe
                    // operations just end the progress display.
                    if (operation instanceof LibraryUpdate) {
                        if (operation.getState() == OperationState.COMPLETED) {
                            _libraryUpdateNeeded = false;
                        }
                        else {
                            Throwable thrown = operation.getThrowable();
                            // An update rejected with an invalid-ticket distribution error signs
                            // the user out. Other failures leave _libraryUpdateNeeded true, so a
                            // later reconnect or start retries.
                            if ((thrown instanceof DistributionException) &&
                                    (((DistributionException) thrown).getErrorCode() == ViewerExceptionCode.INVALID_TICKET)) {
                                _libraryModel.signOut();
                            }
                        }
                    }

                    // The progress bar is hidden and the info panel refreshed after every observed
                    // operation, whatever its outcome.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progressBar.setVisibility(View.INVISIBLE);
                            setupLibraryInfoView();
                        }
                    });
                }
            };

    private LibraryInfoView.OnLinkClickListener _onLinkClickListener =
            new LibraryInfoView.OnLinkClickListener() {
                @Override
                public void onClick(String uriString) {
                    // The acv:signIn link is handled inside the app. Any other link string is
                    // parsed and opened with ACTION_VIEW.
                    if (uriString.equals("acv:signIn")) {
                        showAuthentication();
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        startActivity(i);
                    }
                }
            };

    /**
     * The Boolean argument is not used. The menu and the info panel are rebuilt from the current
     * state instead.
     */
    private Signal.Handler<Boolean> _authChangeHandler =
            new Signal.Handler<Boolean>() {
                @Override
                public void onDispatch(Boolean isSignedIn) {
                    workaroundMenuPrerendering();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupLibraryInfoView();
                        }
                    });
                }
            };

    /**
     * Added to the same library signal as _libraryChangeHandler, which also reacts to
     * isCurrentlySubscribed, so such a change requests menu invalidation from both handlers.
     */
    private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> properties) {
                    for (PropertyChange<LibraryModel> property : properties) {
                        if (property.getPropertyName().equals("isCurrentlySubscribed")) {
                            workaroundMenuPrerendering();
                        }
                    }
                }
            };
}
