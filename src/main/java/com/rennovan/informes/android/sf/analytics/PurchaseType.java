package com.rennovan.informes.android.sf.analytics;

/**
 * How a folio was acquired, for purchase events.
 */
public enum PurchaseType {
    SINGLE,
    FREE
}
