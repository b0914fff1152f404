package com.rennovan.informes.android.sf.webview;

/**
 * Receives events reported from the javascript of a web view.
 */
public interface JavascriptEventHandler
{
    /**
     * x and y are relative positions reported by the page. Calls arrive on the JavaScript bridge
     * thread.
     */
    void onJSEvent(String type, int x, int y, boolean consumed);
}
