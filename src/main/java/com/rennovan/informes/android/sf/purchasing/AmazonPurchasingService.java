/*
 * Serves PurchasingService over the Amazon store, each call blocking in the manager until the
 * store's answer arrives. It turns the store's item data, its paged purchase updates and its
 * purchase status into Product, Receipt and PurchaseResponse objects.
 */
package com.rennovan.informes.android.sf.purchasing;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * PurchasingService over the Amazon store, through the manager that waits for its answers.
 */
public class AmazonPurchasingService implements PurchasingService {
    private final AmazonPurchasingManager _manager;

    public AmazonPurchasingService(AmazonPurchasingManager manager) {
        _manager = manager;
    }

    @Override
    public List<Product> getProducts(List<String> productIds) throws InterruptedException {
        // The set drops duplicate ids; products come from the store's map, so ids it does not
        // return are left out and the order is the map's, not the caller's.
        Map<String, Item> itemData = _manager.getItemData(new HashSet<String>(productIds));

        List<Product> products = new ArrayList<Product>();
        for (Item item : itemData.values()) {
            products.add(new Product(item.getSku(), item.getPrice(), item.getDescription()));
        }
        return products;
    }

    /**
     * Reads every page of the user's receipts, from the beginning.
     */
    @Override
    public List<Receipt> getReceipts() throws InterruptedException {
        List<Receipt> receipts = new ArrayList<Receipt>();
        Offset offset = Offset.BEGINNING;
        PurchaseUpdatesResponse updates;
        // Each page starts at the offset the previous page returned, and the loop ends after the
        // first page whose isMore is false, so at least one request is always made.
        do {
            updates = _manager.getPurchaseUpdates(offset);
            for (com.amazon.inapp.purchasing.Receipt receipt : updates.getReceipts()) {
                // Each receipt is paired with the user id of the page it came in.
                receipts.add(new Receipt(receipt, updates.getUserId()));
            }
            offset = updates.getOffset();
        } while (updates.isMore());
        return receipts;
    }

    /**
     * The Amazon store shows its purchase screen itself, so the activity is not needed here.
     */
    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) throws InterruptedException {
        com.amazon.inapp.purchasing.PurchaseResponse storeResponse = _manager.purchase(productId);

        // Only SUCCESSFUL carries a receipt; any status not named here is logged and reported as
        // ERROR.
        switch (storeResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                return new PurchaseResponse(Response.OK, new Receipt(storeResponse.getReceipt(), storeResponse.getUserId()));
            case ALREADY_ENTITLED:
                return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
            case INVALID_SKU:
                return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
            default:
                DpsLog.w(DpsLogCategory.PURCHASING, "Purchase of %s ended with %s", productId, storeResponse.getPurchaseRequestStatus());
                return new PurchaseResponse(Response.ERROR, null);
        }
    }
}
