/*
 * Holds one purchase receipt from either marketplace and turns it into the JSON sent for
 * entitlement validation. The JSON constructor parses signed purchase data and keeps its
 * signature; the Amazon constructor copies token, SKU and subscription period from the SDK receipt
 * and adds a user id. Fields one path does not supply stay null, and toString picks its output by
 * whether originalJson is null.
 */
package com.rennovan.informes.android.sf.purchasing;

import com.amazon.inapp.purchasing.Item;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a purchase receipt. Provides data to validate the purchase receipt with the
 * entitlement server There will be differences based on the marketplace in use.
*/
public class Receipt {
    public enum State {
        PURCHASED(0), CANCELLED(1), REFUNDED(2);

        private final int _state;

        private State(int state) { _state = state; }

        public int toInt() { return _state; }

        /**
         * Linear search over the three constants: 2 gives REFUNDED, while any other number such as
         * 3 throws, which also makes the JSON constructor fail.
         */
        public static State fromInt(int purchaseState) {
            for (final State state : State.values()) {
                if (state.toInt() == purchaseState)
                    return state;
            }

            throw new IllegalArgumentException("Unknown purchase state");
        }
    }

    public final String originalJson;
    public final String signature;
    public final String orderId;
    public final String packageName;
    public final String productId;
    public final Date purchaseTime;
    public final State purchaseState;
    public final String payload;
    public final String purchaseToken;
    public final String userId;
    public final Product.Type type;
    public final Date subscriptionStartDate;
    public final Date subscriptionEndDate;

    public Receipt(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;

        final JSONObject jsonMap = new JSONObject(originalJson);

        this.orderId = jsonMap.optString("orderId");
        this.packageName = jsonMap.optString("packageName");
        this.productId = jsonMap.optString("productId");
        // A missing purchaseTime gives 0 milliseconds, the Unix epoch, not null.
        this.purchaseTime = new Date(jsonMap.optLong("purchaseTime"));
        // optInt yields 0 when purchaseState is absent, so such a receipt reads as PURCHASED
        // rather than failing.
        this.purchaseState = State.fromInt(jsonMap.optInt("purchaseState"));
        this.payload = jsonMap.optString("developerPayload");
        this.purchaseToken = jsonMap.optString("purchaseToken");
        this.userId = null;
        // JSON receipts are always treated as single purchases, with no subscription period and no
        // user id.
        this.type = Product.Type.SINGLE;
        this.subscriptionStartDate = null;
        this.subscriptionEndDate = null;
    }

    public Receipt(com.amazon.inapp.purchasing.Receipt receipt, String userId) throws IllegalArgumentException {
        if (receipt == null)
            throw new IllegalArgumentException("receipt should not be null");

        this.userId = userId;
        this.purchaseToken = receipt.getPurchaseToken();
        this.productId = receipt.getSku();
        // Only subscription items take their dates from the SDK's subscription period; every other
        // item type becomes SINGLE with null dates.
        if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
            this.type = Product.Type.SUBSCRIPTION;
            this.subscriptionStartDate = receipt.getSubscriptionPeriod().getStartDate();
            this.subscriptionEndDate = receipt.getSubscriptionPeriod().getEndDate();
        } else {
            this.type = Product.Type.SINGLE;
            this.subscriptionStartDate = null;
            this.subscriptionEndDate = null;
        }

        this.originalJson = null;
        this.signature = null;
        this.orderId = null;
        this.packageName = null;
        this.purchaseTime = null;
        this.purchaseState = null;
        this.payload = null;
    }

    public String toString() {
        JSONObject jobj = new JSONObject();
        try {
            // Amazon receipts carry no originalJson, so they are encoded as token plus user id;
            // JSON receipts send the signed data with its signature. If a put fails, the error is
            // logged and the partly filled object is still returned.
            if (originalJson == null) {
                jobj.put("purchaseToken", purchaseToken);
                jobj.put("userId", userId);
            } else {
                jobj.put("signedData", originalJson);
                jobj.put("signature", signature);
            }                
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt");
        }
        return jobj.toString();
    }
}
