package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * Stand-in for the Amazon in-app purchasing SDK's product data answer (package
 * com.amazon.inapp.purchasing), which no package registry serves. The items are keyed by SKU.
 */
public class ItemDataResponse {
    private final String _requestId;
    private final Map<String, Item> _itemData;

    public ItemDataResponse(String requestId, Map<String, Item> itemData) {
        _requestId = requestId;
        _itemData = itemData;
    }

    public String getRequestId() {
        return _requestId;
    }

    public Map<String, Item> getItemData() {
        return _itemData;
    }
}
