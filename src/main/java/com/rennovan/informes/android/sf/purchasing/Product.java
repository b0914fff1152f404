package com.rennovan.informes.android.sf.purchasing;

/**
 * A product as the store sells it. The price is the store's formatted price, currency symbol
 * included (for example "$1.99").
 */
public class Product {
    public enum Type {
        SINGLE,
        SUBSCRIPTION
    }

    public final String id;
    public final String price;
    public final String description;

    public Product(String id, String price, String description) {
        this.id = id;
        this.price = price;
        this.description = description;
    }
}
