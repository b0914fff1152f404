package com.rennovan.informes.android.sf.webview;

/**
 * 
 * Helper enumeration to assist with scroll decisions while a WebView
 * is visible and "floating" above the folio viewer.
 */
public enum GestureTarget
{
    /**
     * The WebView has taken the current scroll gesture.
     */
    WEBVIEW,
    
    /**
     * The current gesture goes to the folio viewer rather than the WebView.
     */
    CENTRAL,
    
    /**
     * Not sure where we are...
     */
    UNKNOWN
}
