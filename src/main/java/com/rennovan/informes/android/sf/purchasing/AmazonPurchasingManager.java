package com.rennovan.informes.android.sf.purchasing;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.common.util.concurrent.SettableFuture;
import com.rennovan.informes.android.sf.MainApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Turns the Amazon store's answers, which arrive later through this observer, into blocking calls:
 * each call starts a request and waits for the answer carrying its request id. Calls must
 * therefore not run on the thread the answers arrive on.
 */
public class AmazonPurchasingManager extends BasePurchasingObserver {
    /**
     * Requests waiting for their answer, keyed by request id. An answer waits on this lock until
     * its request is entered, so it cannot arrive too early.
     */
    private final Map<String, SettableFuture<Object>> _pendingRequests = new HashMap<String, SettableFuture<Object>>();

    public AmazonPurchasingManager() {
        super(MainApplication.getAppContext());
        PurchasingManager.registerObserver(this);
    }

    public Map<String, Item> getItemData(Set<String> skus) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        synchronized (_pendingRequests) {
            _pendingRequests.put(PurchasingManager.initiateItemDataRequest(skus), answer);
        }
        return ((ItemDataResponse) waitFor(answer)).getItemData();
    }

    public PurchaseResponse purchase(String sku) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        synchronized (_pendingRequests) {
            _pendingRequests.put(PurchasingManager.initiatePurchaseRequest(sku), answer);
        }
        return (PurchaseResponse) waitFor(answer);
    }

    public PurchaseUpdatesResponse getPurchaseUpdates(Offset offset) throws InterruptedException {
        SettableFuture<Object> answer = SettableFuture.create();
        synchronized (_pendingRequests) {
            _pendingRequests.put(PurchasingManager.initiatePurchaseUpdatesRequest(offset), answer);
        }
        return (PurchaseUpdatesResponse) waitFor(answer);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        answer(itemDataResponse.getRequestId(), itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        answer(purchaseResponse.getRequestId(), purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        answer(purchaseUpdatesResponse.getRequestId(), purchaseUpdatesResponse);
    }

    private void answer(String requestId, Object response) {
        SettableFuture<Object> answer;
        synchronized (_pendingRequests) {
            answer = _pendingRequests.remove(requestId);
        }
        if (answer != null) {
            answer.set(response);
        }
    }

    private static Object waitFor(SettableFuture<Object> answer) throws InterruptedException {
        try {
            return answer.get();
        } catch (ExecutionException e) {
            // Answers are only ever set, never failed.
            throw new IllegalStateException(e);
        }
    }
}
