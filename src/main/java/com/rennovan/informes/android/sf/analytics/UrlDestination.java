package com.rennovan.informes.android.sf.analytics;

/**
 * Where a clicked URL opens.
 */
public enum UrlDestination {
    IN_DEVICE_BROWSER,
    IN_WEB_VIEWER
}
