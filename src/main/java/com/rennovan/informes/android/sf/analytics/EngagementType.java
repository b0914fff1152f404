package com.rennovan.informes.android.sf.analytics;

/**
 * How an overlay came to start: the user started it, or it started by itself.
 */
public enum EngagementType {
    USER_INITIATED,
    AUTO_STARTED
}
