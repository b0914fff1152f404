package com.rennovan.informes.android.sf.analytics;

/**
 * Whether the app is a development build or the distributed one.
 */
public enum ViewerType {
    DEVELOPMENT,
    DISTRIBUTION
}
