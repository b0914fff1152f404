package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's purchase answer (package
 * com.amazon.inapp.purchasing), which no package registry serves.
 */
public class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_ENTITLED
    }

    private final String _requestId;
    private final String _userId;
    private final Receipt _receipt;
    private final PurchaseRequestStatus _purchaseRequestStatus;

    public PurchaseResponse(String requestId, String userId, Receipt receipt, PurchaseRequestStatus purchaseRequestStatus) {
        _requestId = requestId;
        _userId = userId;
        _receipt = receipt;
        _purchaseRequestStatus = purchaseRequestStatus;
    }

    public String getRequestId() {
        return _requestId;
    }

    public String getUserId() {
        return _userId;
    }

    public Receipt getReceipt() {
        return _receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return _purchaseRequestStatus;
    }
}
