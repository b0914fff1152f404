package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import store.StoreCatalog;

/**
 * Stand-in for the Google Play store's in-app billing service (version 3 of its billing API), which
 * no package registry serves. It keeps that service's answers (response codes, the purchase data
 * JSON and its signature) as GooglePurchasingService reads them, but no store stands behind it: it
 * lists the products of the store catalog (stubs/store/catalog.properties) with their prices, but
 * the user owns nothing, and every purchase ends unpaid, as if the user left the store's purchase
 * screen. Only a test may let one purchase be paid, through {@link #payNextPurchase}; nothing in
 * the app or its settings calls that.
 */
public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final ArrayList<String> _ownedPurchaseData = new ArrayList<String>();
    private static final ArrayList<String> _ownedSignatures = new ArrayList<String>();
    private static String _paidSku = null;

    /**
     * Test use only: the next purchase of this product is paid.
     */
    public static synchronized void payNextPurchase(String sku) {
        _paidSku = sku;
    }

    /**
     * Test use only: forgets every purchase.
     */
    public static synchronized void reset() {
        _ownedPurchaseData.clear();
        _ownedSignatures.clear();
        _paidSku = null;
    }

    /**
     * Answers with the store's details of the asked products that the store catalog lists.
     */
    public Bundle getSkuDetails(String itemType, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String[] product : StoreCatalog.find(skusBundle.getStringArrayList(ITEM_ID_LIST))) {
            details.add(new JSONObject(Map.of("productId", product[0], "price", product[1], "description", product[2])).toString());
        }
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(DETAILS_LIST, details);
        return result;
    }

    public Bundle getPurchases(String itemType) {
        Bundle result = new Bundle();
        synchronized (InAppBillingService.class) {
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(_ownedPurchaseData));
            result.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>(_ownedSignatures));
        }
        return result;
    }

    /**
     * The store's purchase screen and the result it hands back to the activity, in one call.
     */
    public Bundle purchase(Activity activity, String sku, String itemType, String developerPayload) throws JSONException {
        Bundle result = new Bundle();
        synchronized (InAppBillingService.class) {
            for (String data : _ownedPurchaseData) {
                if (sku.equals(new JSONObject(data).optString("productId"))) {
                    result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                    return result;
                }
            }

            if (!sku.equals(_paidSku)) {
                result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
                return result;
            }
            _paidSku = null;

            JSONObject purchaseData = new JSONObject();
            purchaseData.put("orderId", UUID.randomUUID().toString());
            purchaseData.put("packageName", activity.getPackageName());
            purchaseData.put("productId", sku);
            purchaseData.put("purchaseTime", System.currentTimeMillis());
            purchaseData.put("purchaseState", 0);
            purchaseData.put("developerPayload", developerPayload);
            purchaseData.put("purchaseToken", UUID.randomUUID().toString());
            // No store key signs here, so the signature is empty.
            _ownedPurchaseData.add(purchaseData.toString());
            _ownedSignatures.add("");

            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putString(INAPP_PURCHASE_DATA, purchaseData.toString());
            result.putString(INAPP_DATA_SIGNATURE, "");
        }
        return result;
    }
}
