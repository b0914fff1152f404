/*
 * Logs the user out through the authentication provider, then reconciles the library's folios with
 * the entitlements that remain. In Adobe Content Viewer mode it cancels folio downloads and drops
 * every folio that is not installed. Otherwise it gathers the non-free folios that have a product
 * ID and cancels their downloads that carry an entitlement type. When online, it rewrites each
 * folio's entitlement data from the fetched list and clears it on folios the list no longer
 * covers; when offline or when the fetch fails, only folios of entitlement type "integrator" are
 * cleared. The library model is persisted when an update reports a change.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.Entitlement;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Operation that logs the current user out and updates the entitlement data of the
 * library's folios accordingly, persisting the library model when anything changed.
 */
public class SignOut extends Operation<Void> {
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject PersistenceManager _persistenceManager;

    protected SignOut() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Uses the injected _libraryModel, so this needs members injection to have run first;
        // otherwise the owner would be null.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // Logout runs before either branch, so the entitlement fetch below happens after the user
        // is signed out.
        _authenticationProvider.logout();
        if (_settingsService.isAdobeContentViewer()) {
            doWorkForAdobeContentViewer();
        } else {

            boolean unpersistRequired = false;

            // get map of all non-free folios by product ID
            Map<String,Folio> folios = new HashMap<>();
            // The map is keyed by product ID; if two folios share an ID, the later one in
            // iteration replaces the earlier, and only that one is reconciled below.
            for (Folio folio : _libraryModel.getFolios().values()) {
                if (!folio.isFree() && !Strings.isNullOrEmpty(folio.getProductId())) {
                    folios.put(folio.getProductId(), folio);
                    // Cancel running downloads of folios that have an entitlement type.
                    if (folio.isDownloading() && folio.getEntitlementType() != null) {
                        Operation operation = folio.getCurrentStateChangingOperation();
                        if (operation != null && operation instanceof BaseFolioDownload ) {
                            operation.cancel();
                        }
                    }
                }
            }

            if(_networkUtils.isOnline()) {
                try {
                    List<Entitlement> entitlements = _entitlementService.getEntitlements();
                    if (entitlements != null) {
                        for (Entitlement entitlement : entitlements) {
                            // Example: folios A and C in the map and entitlements for A and B. A
                            // is updated and removed from the map, B is logged as not found, and C
                            // is left in the map to be cleared by the next loop.
                            Folio folio = folios.get(entitlement.productId);

                            if (folio != null) {
                                FolioDescriptor descriptor = new FolioDescriptor();
                                descriptor.id = folio.getId();
                                // nullToEmpty turns null entitlement fields into "" so the
                                // descriptor never carries null.
                                descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                                descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                                // updateWith is placed before the || so every matched folio is
                                // updated even once the flag is already true; the flag records
                                // whether any update changed something.
                                unpersistRequired = folio.updateWith(_key, descriptor) || unpersistRequired;
                                // Removing matched folios leaves in the map only those without an
                                // entitlement, which the following loop clears.
                                folios.remove(entitlement.productId);
                            } else {
                                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s" +
                                        "could not complete because the folio could not be found.", entitlement.productId);
                            }
                        }

                        // folios without a remaining entitlement lose their entitlement data
                        for (Folio folio : folios.values()) {
                            FolioDescriptor descriptor = new FolioDescriptor();
                            descriptor.id = folio.getId();
                            descriptor.entitlementType = "";
                            descriptor.subscriberId = "";
                            descriptor.subscriberType = "";

                            unpersistRequired = folio.updateWith(_key, descriptor) || unpersistRequired;
                        }

                        if (unpersistRequired) {
                            _libraryModel.persist();
                        }
                    }
                } catch (EntitlementException e) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");
                    // On a failed fetch only integrator folios are cleared, and other folios keep
                    // their entitlement data; the flag stays true if earlier updates already set
                    // it.
                    if (clearIntegratorEntitlements(folios) || unpersistRequired) {
                        unpersistRequired = true;
                    }
                }
            } else {
                // Offline, no entitlement list is available, so only integrator folios are
                // cleared, as in the failure path.
                if (clearIntegratorEntitlements(folios)) {
                    unpersistRequired = true;
                }
            }

            if (unpersistRequired) {
                _libraryModel.persist();
            }
        }
    }


    /**
     * When the adobe viewer is active, cancel running folio downloads and remove all folios
     * that are not installed, then persist the model.
     */
    private void doWorkForAdobeContentViewer() throws Throwable {
        // Folios are collected first and removed after the loop, so the model's folio collection
        // is not changed while it is being iterated.
        List<Folio> foliosToRemove = new ArrayList<>();
        for (Folio folio : _libraryModel.getFolios().values()) {
            Operation operation = folio.getCurrentStateChangingOperation();
            // instanceof is false for null, so folios with no current operation are skipped.
            if (operation instanceof BaseFolioDownload ) {
                operation.cancel();
            }
            if (!folio.isInstalled()){
                foliosToRemove.add(folio);
            }
        }
        // When every folio is installed, nothing is removed and the model is not persisted.
        if(foliosToRemove.size()>0) {
            // The model is persisted without the removed folios before each removed folio's own
            // stored data is unpersisted.
            _libraryModel.removeFolios(_key, foliosToRemove);
            _libraryModel.persist();
            for (Folio folio : foliosToRemove) {
                folio.unpersist();
            }
        }

    }

    /**
     * Returns true if any integrator folio's update reports a change; with an empty map or no
     * integrator folios it returns false.
     */
    private boolean clearIntegratorEntitlements(Map<String, Folio> folios) {
        boolean requiresUnpersist = false;
        for (Folio folio : folios.values()) {
            // Calling equals on the constant keeps this check null-safe for folios that have no
            // entitlement type.
            if ("integrator".equals(folio.getEntitlementType())) {
                FolioDescriptor descriptor = new FolioDescriptor();
                descriptor.id = folio.getId();
                descriptor.entitlementType = "";
                descriptor.subscriberId = "";
                descriptor.subscriberType = "";

                requiresUnpersist = folio.updateWith(_key, descriptor) || requiresUnpersist;
            }
        }
        return requiresUnpersist;
    }
}
