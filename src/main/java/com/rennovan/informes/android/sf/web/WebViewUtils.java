/*
 * Applies the WebView settings the viewer relies on, enabling DOM storage, the database API and
 * JavaScript on the given view.
 */
package com.rennovan.informes.android.sf.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {
    /**
     * Name to be used for webview database path.
     */
    public static final String WEB_DATABASE_NAME = "webdb";

    @Inject
    public WebViewUtils() { }

    @SuppressLint("SetJavaScriptEnabled")
    public void applyViewerConfig (final WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);

        // The database path is only set before KitKat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // getDir with mode 0 (private) returns an app-private directory named by
            // WEB_DATABASE_NAME, creating it if needed, to hold the WebView's database files.
            File localFile = webView.getContext().getDir(WEB_DATABASE_NAME, 0);
            webView.getSettings().setDatabasePath(localFile.getPath());
        }

        webView.getSettings().setDatabaseEnabled(true);

        // Java script
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
