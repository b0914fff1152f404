/*
 * Maps app store sources onto analytics store labels, either from an installer package name or
 * from the library's marketplace value.
 */
package com.rennovan.informes.android.sf.analytics;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.library.model.Marketplace;

/**
 *  Representation of available marketplaces
 */
public enum AnalyticsMarketPlace {
    AMAZON_STORE("amazonStore"),
    ANDROID_STORE("androidStore"),
    SAMSUNG_STORE("samsungStore"),
    OTHER_STORE("otherStore"),
    /**
     * NONE's label is empty.
     */
    NONE("");

    AnalyticsMarketPlace(String orientationName) {
        this._marketPlace = orientationName;
    }

    @Override
    public String toString() {
        return _marketPlace;
    }

    String _marketPlace;

    private static final String GOOGLE_PLAY_PACKAGE_NAME ="com.android.vending";
    private static final String AMAZON_APPSTORE_PACKAGE_NAME = "com.amazon.venezia";
    private static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";

    /**
     * Matching is by prefix and checked in order, so "com.android.vending.x" gives ANDROID_STORE.
     * Null or empty gives NONE, and any other package gives OTHER_STORE.
     */
    public static AnalyticsMarketPlace getDistributionChannel(String packageName) {
        if(Strings.isNullOrEmpty(packageName)) {
            return NONE;
        }
        if(packageName.startsWith(GOOGLE_PLAY_PACKAGE_NAME)) {
            return ANDROID_STORE;
        }
        if(packageName.startsWith(AMAZON_APPSTORE_PACKAGE_NAME)) {
            return AMAZON_STORE;
        }
        if(packageName.startsWith(SAMSUNG_APPS_PACKAGE_NAME)) {
            return SAMSUNG_STORE;
        }
        return OTHER_STORE;
    }

    /**
     * Unlike the package lookup, an unmatched or null marketplace yields NONE, never OTHER_STORE.
     */
    public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace) {
        if(marketplace == Marketplace.GOOGLE) {
            return ANDROID_STORE;
        }
        if(marketplace == Marketplace.AMAZON) {
            return AMAZON_STORE;
        }
        if(marketplace == Marketplace.SAMSUNG) {
            return SAMSUNG_STORE;
        }
        return NONE;
    }
}
