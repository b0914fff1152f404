package com.amazon.inapp.purchasing;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import store.StoreCatalog;

/**
 * Stand-in for the Amazon in-app purchasing SDK's PurchasingManager (package
 * com.amazon.inapp.purchasing), which no package registry serves. No store stands behind it: it
 * lists the products of the store catalog (stubs/store/catalog.properties) with their prices, but
 * the user owns nothing, and every purchase fails unpaid. Only a test may let one purchase be paid,
 * through {@link #payNextPurchase}; nothing in the app or its settings calls that. As the SDK
 * does, it answers each request later, on a thread of its own, through the registered observer.
 */
public final class PurchasingManager {
    private static final String USER_ID = "stand-in user";

    private static BasePurchasingObserver _observer = null;
    private static final Set<Receipt> _ownedReceipts = new HashSet<Receipt>();
    private static String _paidSku = null;
    private static Item.ItemType _paidItemType = null;

    private static final ExecutorService _callbackExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PurchasingManager stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    private PurchasingManager() {
    }

    /**
     * Test use only: the next purchase of this product is paid. A subscription runs from now on.
     */
    public static synchronized void payNextPurchase(String sku, Item.ItemType itemType) {
        _paidSku = sku;
        _paidItemType = itemType;
    }

    /**
     * Test use only: forgets every purchase.
     */
    public static synchronized void reset() {
        _ownedReceipts.clear();
        _paidSku = null;
        _paidItemType = null;
    }

    public static synchronized void registerObserver(BasePurchasingObserver observer) {
        _observer = observer;
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Map<String, Item> items = new HashMap<String, Item>();
        for (String[] product : StoreCatalog.find(skus)) {
            items.put(product[0], new Item(product[0], product[1], product[2]));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onItemDataResponse(new ItemDataResponse(requestId, items));
            }
        });
        return requestId;
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse response;
        if (isOwned(sku)) {
            response = new PurchaseResponse(requestId, USER_ID, null, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED);
        } else if (sku.equals(_paidSku)) {
            SubscriptionPeriod period = _paidItemType == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null;
            Receipt receipt = new Receipt(sku, _paidItemType, UUID.randomUUID().toString(), period);
            _ownedReceipts.add(receipt);
            _paidSku = null;
            response = new PurchaseResponse(requestId, USER_ID, receipt, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
        } else {
            response = new PurchaseResponse(requestId, USER_ID, null, PurchaseResponse.PurchaseRequestStatus.FAILED);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        final Set<Receipt> receipts = new HashSet<Receipt>(_ownedReceipts);
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID, receipts, Offset.BEGINNING, false));
            }
        });
        return requestId;
    }

    private static boolean isOwned(String sku) {
        for (Receipt receipt : _ownedReceipts) {
            if (receipt.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static void answer(Runnable callback) {
        if (_observer != null) {
            _callbackExecutor.execute(callback);
        }
    }
}
