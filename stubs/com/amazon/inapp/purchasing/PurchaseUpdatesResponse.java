package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer listing the user's receipts (package
 * com.amazon.inapp.purchasing), which no package registry serves. While isMore() is true, the
 * rest follows from a request at getOffset().
 */
public class PurchaseUpdatesResponse {
    private final String _requestId;
    private final String _userId;
    private final Set<Receipt> _receipts;
    private final Offset _offset;
    private final boolean _isMore;

    public PurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts, Offset offset, boolean isMore) {
        _requestId = requestId;
        _userId = userId;
        _receipts = receipts;
        _offset = offset;
        _isMore = isMore;
    }

    public String getRequestId() {
        return _requestId;
    }

    public String getUserId() {
        return _userId;
    }

    public Set<Receipt> getReceipts() {
        return _receipts;
    }

    public Offset getOffset() {
        return _offset;
    }

    public boolean isMore() {
        return _isMore;
    }
}
