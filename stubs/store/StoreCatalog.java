package store;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the product listing of the app stores, shared by both store stand-ins
 * (com.amazon.inapp.purchasing.PurchasingManager and com.android.vending.billing.InAppBillingService):
 * the products the publisher sells there, read from catalog.properties beside this class. It only
 * gives prices and descriptions; it sells nothing.
 */
public final class StoreCatalog {
    private StoreCatalog() {
    }

    /**
     * The asked products that the catalog lists, each as {product id, formatted price, description};
     * the others are left out, as a store leaves out what it does not sell.
     */
    public static List<String[]> find(Collection<String> productIds) {
        Properties catalog = new Properties();
        try (InputStream in = StoreCatalog.class.getResourceAsStream("catalog.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable store catalog", e);
        }
        List<String[]> products = new ArrayList<String[]>();
        for (String productId : productIds) {
            String price = catalog.getProperty(productId + ".price");
            if (price != null) {
                products.add(new String[] { productId, price, catalog.getProperty(productId + ".description", "") });
            }
        }
        return products;
    }
}
