package com.rennovan.informes.android.sf.library.operation;

import static com.rennovan.informes.android.sf.debug.log.DpsLogCategory.ACTIVITY;
import static com.rennovan.informes.android.sf.debug.log.DpsLogCategory.ENTITLEMENT;
import static com.rennovan.informes.android.sf.debug.log.DpsLogCategory.LIBRARY_UPDATE;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.distribution.DistributionService.GetFoliosResponse;
import com.rennovan.informes.android.sf.entitlement.Entitlement;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.exceptions.DistributionException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.Subscription;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.purchasing.Product;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.purchasing.Receipt;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.RenditionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LibraryUpdate extends Operation<Void>
{
    @Inject
    FolioFactory _folioFactory;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    DistributionService _distributionService;
    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    SettingsService _settingsService;

    /**
     * Local folios that have not (yet) been matched by the folio list from the server.
     */
    Map<String, Folio> _pendingRemovals = null;

    /**
     * Non-free folio descriptors awaiting updates, keyed by product ID.
     */
    Multimap<String, FolioDescriptor> _pendingNonFreeUpdates = null;

    private LibraryModel _libraryModel;

    /**
     * Attempts to start the background update of the library.
     * @param libraryModel Required to process a library update.
     */
    public LibraryUpdate(LibraryModel libraryModel)
    {
        super(true);
        _libraryModel = libraryModel;
        _isCancelable = true;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    /**
     * Process the operation.
     */
    @Override
    public void doWork() throws Throwable
    {
        _pendingRemovals = _libraryModel.getFolios().clone();
        _pendingNonFreeUpdates = HashMultimap.create();
        boolean doSave = false;
        GetFoliosResponse response = null;
        DistributionException exception = null;

        if (_settingsService.isAdobeContentViewer() && !_distributionService.isAuthenticated())
        {
            //
            // Content viewer without authentication: folios are not fetched.
            //
        }
        else
        {
            response = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());
            try
            {
                checkResponse(response);
            }
            catch (DistributionException ex)
            {
                handleException(ex, response);
                exception = ex;
            }
        }

        DpsLog.d(LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        if (response != null && response.descriptors != null && HttpUtils.isHttpSuccessful(response.responseCode))
        {
            //
            // We got a valid response. Process the folio list given.
            //
            doSave = processLatestFolioList(response);
        }
        else
        {
            if (response != null && response.responseCode == 304)
            {
                // 304, so no change in folio list, just check if available for download in local copy
                doSave = removeUnavailableFolios();
            }

            // All other folios with a product ID need price updates.
            // Make FolioDescriptor with just the id
            for (Folio localFolio : _libraryModel.getFolios().values())
            {
                if (!localFolio.isFree() && !Strings.isNullOrEmpty(localFolio.getProductId()))
                {
                    FolioDescriptor fd = new FolioDescriptor();
                    fd.id = localFolio.getId();
                    
                    _pendingNonFreeUpdates.put(localFolio.getProductId(), fd);
                }
                             
                checkForInterruption();
            }            
        }

        // -----------------------------------------------------------
        // Process pending non-free updates: apply receipts, entitlements and the
        // product info from the store (price and store description) to non-free folios.
        // -----------------------------------------------------------

        DpsLog.d(LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        if (_settingsService.isAdobeContentViewer())
        {
            //
            // Content viewer: non-free updates are not processed.
            //
        }
        else
        {
            doSave = updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || doSave;

            DpsLog.d(LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            checkForInterruption();

            if (_pendingNonFreeUpdates.size() > 0)
            {
                updatePendingFolioDescriptorsWithEntitlements();

                DpsLog.d(LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                checkForInterruption();
            }

            if (_pendingNonFreeUpdates.size() > 0)
            {
                List<Product> products = getProducts();

                DpsLog.d(LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                checkForInterruption();

                if (products != null)
                {
                    for (Product p : products)
                    {
                        final String productIdKey = p.id;
                        for (FolioDescriptor fd : _pendingNonFreeUpdates.get(productIdKey))
                        {
                            updatePrice(fd, p.price);
                            fd.storeDescription = p.description;
                            applyDescriptorForNonFreeFolio(fd);
                        }

                        _pendingNonFreeUpdates.removeAll(productIdKey);
                    }

                    for (Iterator<FolioDescriptor> iterator = _pendingNonFreeUpdates.values().iterator(); iterator.hasNext(); )
                    {
                        FolioDescriptor fd = iterator.next();
                        updatePrice(fd, null);
                        applyDescriptorForNonFreeFolio(fd);
                        iterator.remove();
                    }
                }
                else
                {
                    for (Iterator<FolioDescriptor> iterator = _pendingNonFreeUpdates.values().iterator(); iterator.hasNext(); )
                    {
                        FolioDescriptor nonFreeFolio = iterator.next();
                        if (applyDescriptorForNonFreeFolio(nonFreeFolio))
                        {
                            iterator.remove();
                        }
                    }
                }

                doSave = true;
            }

            if (_pendingNonFreeUpdates.size() > 0)
            {
                DpsLog.e(LIBRARY_UPDATE, "expected to have processed all pending updates, but apparently %d still exists.", _pendingNonFreeUpdates.size());
            }
        }

        if (doSave)
        {
            _libraryModel.persist();
        }

        // Cleanup the temporary dictionary used for processing both list of changed folios and the pending non-free updates.
        _pendingRemovals = null;
        _pendingNonFreeUpdates = null;

        if (exception != null)
            throw exception;
    }

    /**
     * Removes any local folios that no longer exist on the server and are not viewable.
     * 
     * @return <code>true</code> if foilos were unavailable and have been removed, otherwise <code>false</code>.
     * @throws SQLException
     */
    private boolean removeUnavailableFolios() throws SQLException
    {
        boolean unavailableFoliosWasFound = false;
        
        List<Folio> unavailableAndNotViewableFolios = new ArrayList<Folio>();
        
        for (Folio oldFolio : _pendingRemovals.values())
        {
            // A server version of -1 means the folio does not exist on the server.
            if (!oldFolio.isViewable() && oldFolio.getCurrentServerVersion() == -1)
            {
                unavailableAndNotViewableFolios.add(oldFolio);
            }
        }
        
        if (unavailableAndNotViewableFolios.size() > 0)
        {
            unavailableFoliosWasFound = true;
            
            _libraryModel.removeFolios(_key, unavailableAndNotViewableFolios);
            
            for (Folio folio : unavailableAndNotViewableFolios)
            {
                folio.unpersist();
            }
        }
        
        return unavailableFoliosWasFound;
    }

    /**
     * Store the latest copy of the data in persistence.
     *
     * @param response Latest response from distribution server to store in persistence.
     */
    protected boolean processLatestFolioList(GetFoliosResponse response) throws SQLException
    {
        boolean doSave = false;

        List<Folio> foliosToAdd = new ArrayList<Folio>();
        List<Folio> foliosToRemove = new ArrayList<Folio>();

        List<FolioDescriptor> availableDescriptors = _renditionUtils.filterFolioByRenditions(response.descriptors);

        for (FolioDescriptor descriptor : availableDescriptors)
        {
            Folio existingFolio = _pendingRemovals.get(descriptor.id);

            if (existingFolio != null)
            {
                if (processUpdatedFolioDetails(descriptor, existingFolio))
                {
                    doSave = true;
                }
            }
            else // it's a new folio
            {
                foliosToAdd.add(_folioFactory.createFolio(descriptor));

                if (!descriptor.isFree && !Strings.isNullOrEmpty(descriptor.productId))
                {
                    _pendingNonFreeUpdates.put(descriptor.productId, descriptor);
                }
            }
        }

        for (Folio f : _pendingRemovals.values())
        {
            // If local folio is no longer available in the folio list received from the server.
            if (f.isViewable())
            {
                f.markForDeletion(_key);
            }
            else
            {
                foliosToRemove.add(f);
            }
        }

        if (foliosToAdd.size() > 0)
        {
            doSave = true;
            _libraryModel.addFolios(_key, foliosToAdd);
        }

        if (foliosToRemove.size() > 0)
        {
            doSave = true;
            _libraryModel.removeFolios(_key, foliosToRemove);
            for (Folio f : foliosToRemove)
            {
                f.unpersist();
            }
        }
        _libraryModel.setServerLastModifiedDate(_key, response.lastModified);

        return doSave;
    }

    /**
     * Update the folios with information about new details from the server.
     *
     * @param descriptor The server's description of the folio id and what details have changed..
     * @param oldFolio The local version of the folio
     * @return True of the folio is determined to be dirty (a save is required).
     */
    private boolean processUpdatedFolioDetails(final FolioDescriptor descriptor, Folio oldFolio)
    {
        boolean dirty = false;

        //
        // When the local folio is non-free but the server now reports it as free, clear the descriptor's price.
        //
        if (!oldFolio.isFree() && descriptor.isFree)
        {
            descriptor.price = "";
        }

        _pendingRemovals.remove(descriptor.id);

        // If both descriptor and oldFolio are non-free, add descriptor to 
        // pendingNonFreeUpdates collection only if it contains a product ID.
        if (!oldFolio.isFree() && !descriptor.isFree
                && !Strings.isNullOrEmpty(oldFolio.getProductId()) && !Strings.isNullOrEmpty(descriptor.productId))
        {
            _pendingNonFreeUpdates.put(descriptor.productId, descriptor);
        }
        else if (oldFolio.updateWith(_key, descriptor))
        {
            dirty = true;
        }

        return dirty;
    }

    /**
     * Retrieve a list of products from the store.
     *
     * @return Null if the PurchasingService is not available, otherwise the available products.
     */
    private List<Product> getProducts()
    {
        List<Product> products = null;
        try
        {
            if (_purchasingServiceFactory.getPurchasingService() != null)
            {
                products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingNonFreeUpdates.keySet()));
            }
        }
        catch (InterruptedException e)
        {
            DpsLog.e(LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }
        return products;
    }

    //
    //  Applies entitlement details to the pending non-free descriptors.
    //  Descriptors without a matching entitlement get their entitlement details cleared.
    //
    private void updatePendingFolioDescriptorsWithEntitlements()
    {
        Multimap<String, FolioDescriptor> pendingUpdates = HashMultimap.create(_pendingNonFreeUpdates);

        List<Entitlement> entitlementList = null;
        try
        {
            entitlementList = _entitlementService.getEntitlements();
        }
        catch (EntitlementException e)
        {
            DpsLog.e(ENTITLEMENT, e, "exception while trying to get entitlements.");
        }

        if (entitlementList != null)
        {
            for (Entitlement e : entitlementList)
            {
                Collection<FolioDescriptor> folios = _pendingNonFreeUpdates.get(e.productId);
                for (FolioDescriptor folioDescriptor : folios)
                {
                    folioDescriptor.entitlementType = Strings.nullToEmpty(e.type);
                    folioDescriptor.subscriberId = Strings.nullToEmpty(e.subscriberId);
                    folioDescriptor.subscriberType = Strings.nullToEmpty(e.subscriberType);

                    pendingUpdates.remove(e.productId, folioDescriptor);
                }

                if (folios.isEmpty())
                {
                    DpsLog.w(ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", e.productId);
                }
            }

            for (FolioDescriptor fd : pendingUpdates.values())
            {
                fd.entitlementType = "";
                fd.subscriberId = "";
                fd.subscriberType = "";
            }
        }
    }

    /**
     * Read all valid receipts from purchasing service and update the library model accordingly.
     * Additionally, scan the subscriptions list and remove any that are also not found in the valid receipts list.
     *
     * @return Returns true if a change in the library model has occurred.
     * @throws SQLException
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException
    {
        boolean updated = false;
        List<Receipt> receipts = null;
        Map<Subscription.SubscriptionHashKey, Subscription> prevSubscriptions = _libraryModel.getSubscriptions().clone();

        try
        {
            if (_purchasingServiceFactory.getPurchasingService() != null)
            {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
        }
        catch (InterruptedException e)
        {
            DpsLog.e(LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }

        if (receipts != null)
        {
            for (Receipt receipt : receipts)
            {
                if (receipt.type == Product.Type.SINGLE)
                {
                    Collection<FolioDescriptor> folios = _pendingNonFreeUpdates.get(receipt.productId);
                    for (FolioDescriptor folioDescriptor : folios)
                    {
                        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
                        if (Strings.isNullOrEmpty(folio.getEntitlementType()))
                        {
                            //
                            // Only register the receipt for folios that have no entitlement yet.
                            //
                            try
                            {
                                //
                                // Register with entitlement the new receipt.
                                // 'EntitlementType' is populated only if the receipt validation is successful.
                                //
                                _entitlementService.registerReceipt(folioDescriptor.id, receipt);
                                folioDescriptor.entitlementType = "receipt";
                            }
                            catch (Exception e)
                            {
                                if (e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
                                        || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                                        || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))
                                {
                                    //
                                    // Receipt validation has failed with a server error.
                                    //  Bypass marking the entitlement.
                                    //
                                    DpsLog.e(LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", folioDescriptor.productId);
                                } 
                                else
                                {
                                    //
                                    // Mark entitlement for the product anyway in the FolioDescriptor. 
                                    // For this product, let library model and front end treat it as entitled and not ask the user to 
                                    //  reassert the purchase.
                                    //
                                    folioDescriptor.entitlementType = "receipt";
                                    DpsLog.e(LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked entitled anyway.", folioDescriptor.productId);
                                }
                            }
                        }
                    }

                    if (folios.isEmpty())
                    {
                        DpsLog.w(LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
                    }
                }
                else if (receipt.type == Product.Type.SUBSCRIPTION)
                {
                    Subscription subFromReceipt = _folioFactory.createSubscription(receipt);

                    if (!_libraryModel.getSubscriptions().containsKey(subFromReceipt.getHashKey()))
                    {
                        try
                        {
                            //
                            // Register with entitlement the new subscription receipt.
                            //
                            _entitlementService.registerSubscriptionReceipt(receipt);
                            _libraryModel.addSubscriptions(_key, Arrays.asList(subFromReceipt));
                            updated = true;
                        }
                        catch (Exception e)
                        {
                            //
                            // Failure is swallowed. However we will not add it to the model's subscriptions. 
                            //  We may attempt to add it again next time library update is run.
                            //
                            DpsLog.e(LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                        }
                    }
                    else if (_libraryModel.getSubscriptions().get(subFromReceipt.getHashKey()).updateWith(_key, receipt))
                    {
                        updated = true;
                    }

                    prevSubscriptions.remove(subFromReceipt.getHashKey());
                }
            }
        }

        if (prevSubscriptions.size() > 0)
        {
            ArrayList<Subscription> subscriptionsToRemove = new ArrayList<Subscription>(prevSubscriptions.values());
            _libraryModel.removeSubscriptions(_key, subscriptionsToRemove);
            for (Subscription subscription : subscriptionsToRemove)
            {
                subscription.unpersist();
            }
        }

        return updated;
    }

    /**
     * Check the given pending folio for changes that might need to be saved.
     *
     * @param nonFreeFolio Pending folio to find and update.
     * @return <code>true</code> if the pending folio is in the folio list, otherwise <code>false</code>.
     */
    private boolean applyDescriptorForNonFreeFolio(final FolioDescriptor nonFreeFolio)
    {
        boolean found = false;
        Folio folio = _libraryModel.getFolios().get(nonFreeFolio.id);
        if (folio != null)
        {
            folio.updateWith(_key, nonFreeFolio);

            found = true;
        }
        else
        {
            DpsLog.e(LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", nonFreeFolio.id);
        }
        return found;
    }

    /**
     * Check the given response for correctness.
     *
     * @param response The most recently retrieved the store for folios.
     * @throws DistributionException If any checks for the response fail.
     */
    private void checkResponse(GetFoliosResponse response) throws DistributionException
    {
        if (response != null && response.ticketIsExpired)
        {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }
        else if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null))
        {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        }
        else if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304)
        {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }

    /**
     * Handle any exception that might have occurred from calling distribution service for new folios.
     *
     * @param e The exception found.
     * @param response What was the response returned for the request.
     */
    private void handleException(final DistributionException e, final GetFoliosResponse response)
    {
        DpsLog.e(LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);

        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
        {
            final Activity currentActivity = MainApplication.getCurrentActivity();

            if (currentActivity != null && currentActivity instanceof LibraryActivity && !((LibraryActivity) currentActivity).shouldDisableNativeAlert())
            {
                // The operation runs on a background thread, so show the dialog on the UI thread
                currentActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        String errorMessage = e.getUserFacingErrorMessage();

                        // Show AlertDialog box with info
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(errorMessage);
                        builder.setNegativeButton(R.string.ok, null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else
            {
                DpsLog.e(ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    private void updatePrice(final FolioDescriptor descriptor, final String price)
    {
        if (!Strings.isNullOrEmpty(price))
        {
            descriptor.price = price;
        }
        else
        {
            descriptor.price = "";
        }
    }
}
