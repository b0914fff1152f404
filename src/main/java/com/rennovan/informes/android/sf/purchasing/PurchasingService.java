package com.rennovan.informes.android.sf.purchasing;

import java.util.List;

/**
 * One marketplace's store: the product data of the library's issues, the receipts of what the user
 * owns there, and the purchase of one item. Every call may wait for the store to answer, so
 * callers run them on background threads.
 */
public interface PurchasingService {

    /**
     * The store's answer to a purchase. ERROR also covers a purchase the user cancelled.
     */
    enum Response {
        OK,
        ITEM_ALREADY_OWNED,
        ITEM_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ERROR
    }

    class PurchaseResponse {
        public Response response;

        /**
         * Set with OK. For ITEM_ALREADY_OWNED the caller looks the receipt up in getReceipts().
         */
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt) {
            this.response = response;
            this.receipt = receipt;
        }
    }

    /**
     * The store's data for the given product ids. Ids the store does not sell are left out, and
     * null means the store could not be asked.
     */
    List<Product> getProducts(List<String> productIds) throws InterruptedException;

    /**
     * Every receipt the user holds at the store, or null when the store could not be asked.
     */
    List<Receipt> getReceipts() throws InterruptedException;

    PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) throws InterruptedException;
}
