/*
 * Serves PurchasingService over Google Play's billing service, asking for every product and
 * purchase as an in-app item and reading its Bundle replies. A non-OK response code makes
 * getProducts and getReceipts return null, while a single entry that cannot be parsed is logged
 * and dropped so the rest still come back. purchase maps the billing code onto Response and builds
 * a receipt only when the code is OK.
 */
package com.rennovan.informes.android.sf.purchasing;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PurchasingService over the Google Play store's in-app billing service. Issues and the
 * subscription are both sold there as in-app items.
 */
public class GooglePurchasingService implements PurchasingService {
    /**
     * The item type sent with every request here, so the subscription is asked for and bought as
     * an in-app item too.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final InAppBillingService _billingService = new InAppBillingService();

    @Override
    public List<Product> getProducts(List<String> productIds) {
        Bundle skus = new Bundle();
        skus.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<String>(productIds));
        Bundle details = _billingService.getSkuDetails(ITEM_TYPE_INAPP, skus);

        // The code is checked before any list is read, since only an OK reply is read for its
        // details.
        int responseCode = details.getInt(InAppBillingService.RESPONSE_CODE);
        if (responseCode != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            DpsLog.e(DpsLogCategory.PURCHASING, "Product details request failed with response code %d", responseCode);
            return null;
        }

        List<Product> products = new ArrayList<Product>();
        // Each entry is one product's JSON; productId must be present, while a missing price or
        // description gives "" through optString.
        for (String detailsJson : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
            try {
                JSONObject productDetails = new JSONObject(detailsJson);
                products.add(new Product(productDetails.getString("productId"),
                        productDetails.optString("price"),
                        productDetails.optString("description")));
            } catch (JSONException e) {
                // Only this entry is skipped; the list still holds the products that parsed.
                DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable product details: %s", detailsJson);
            }
        }
        return products;
    }

    @Override
    public List<Receipt> getReceipts() {
        Bundle purchases = _billingService.getPurchases(ITEM_TYPE_INAPP);

        int responseCode = purchases.getInt(InAppBillingService.RESPONSE_CODE);
        if (responseCode != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            DpsLog.e(DpsLogCategory.PURCHASING, "Purchases request failed with response code %d", responseCode);
            return null;
        }

        // The two lists are read in step: the signature at index i belongs to the purchase data at
        // index i.
        List<String> purchaseData = purchases.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = purchases.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (int i = 0; i < purchaseData.size(); i++) {
            try {
                receipts.add(new Receipt(purchaseData.get(i), signatures.get(i)));
            } catch (JSONException | IllegalArgumentException e) {
                // An unreadable purchase is left out; the others still count.
                DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data: %s", purchaseData.get(i));
            }
        }
        return receipts;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) {
        try {
            Bundle result = _billingService.purchase(activity, productId, ITEM_TYPE_INAPP, payload);
            // toResponse maps the billing code; for example,
            // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED gives ITEM_ALREADY_OWNED with no receipt.
            Response response = toResponse(result.getInt(InAppBillingService.RESPONSE_CODE));

            Receipt receipt = null;
            if (response == Response.OK) {
                // The Receipt constructor parses the purchase data and may throw JSONException or
                // IllegalArgumentException, which the catch below reports as ERROR.
                receipt = new Receipt(result.getString(InAppBillingService.INAPP_PURCHASE_DATA),
                        result.getString(InAppBillingService.INAPP_DATA_SIGNATURE));
            }
            return new PurchaseResponse(response, receipt);
        } catch (JSONException | IllegalArgumentException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase result for %s", productId);
            // An unreadable result reaches the caller as ERROR rather than as an exception, even
            // when the store reported OK.
            return new PurchaseResponse(Response.ERROR, null);
        }
    }

    /**
     * A cancelled purchase and any code not named here give ERROR.
     */
    private static Response toResponse(int responseCode) {
        switch (responseCode) {
            case InAppBillingService.BILLING_RESPONSE_RESULT_OK:
                return Response.OK;
            case InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return Response.ITEM_ALREADY_OWNED;
            case InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return Response.ITEM_UNAVAILABLE;
            case InAppBillingService.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return Response.BILLING_UNAVAILABLE;
            default:
                return Response.ERROR;
        }
    }
}
