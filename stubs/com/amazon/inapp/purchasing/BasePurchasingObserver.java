package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon in-app purchasing SDK's observer base class (package
 * com.amazon.inapp.purchasing), which no package registry serves. PurchasingManager calls these
 * with its answers; the defaults ignore them.
 */
public abstract class BasePurchasingObserver {
    private final Context _context;

    public BasePurchasingObserver(Context context) {
        _context = context;
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
