/*
 * Controls page loading for the viewer's WebViews: navigation to URIs that UriUtils judges
 * unresolvable is blocked, and bundled JavaScript assets are injected into each page. One script
 * runs when a page starts and two more when it finishes, after which the owning DpsAbstractWebView
 * is told it can show itself. The blank reset page gets none of this.
 */
package com.rennovan.informes.android.sf.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {
    private static final String EVENT_BRIDGE_EARLY_JS_LOCATION = "webview/adobe_event_bridge_early.js";
    private static final String EVENT_BRIDGE_JS_LOCATION = "webview/adobe_event_bridge.js";
    private static final String NEW_WINDOWS_JS_LOCATION = "webview/adobedps_new_windows.js";

    /**
     * Filled by the constructor from the application graph and passed to UriUtils for each
     * resolvability check.
     */
    @Inject NetworkUtils _networkUtils;

    /**
     * The application context must be a MainApplication, or the cast throws.
     */
    public DpsWebViewClient() {
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    /**
     * Override the loading of a URL and prevent unresolvable from being loaded.
     *
     * @param view the view attempting to load the URL.
     * @param url the URL to be loaded.
     *
     * @return BOOLEAN indicating if the URL was overriden.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the navigation, so the WebView loads only URIs that pass the
        // check.
        boolean handled = !UriUtils.isResolvableUri(Uri.parse(url), _networkUtils);
        return handled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!url.equals(DpsAbstractWebView.RESET_URL)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            injectJavascriptAsset(view, EVENT_BRIDGE_EARLY_JS_LOCATION);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        // Skipping the reset page keeps an unloaded view from running scripts or becoming visible
        // again; the view passed in must be a DpsAbstractWebView or the cast throws.
        if (!url.equals(DpsAbstractWebView.RESET_URL)) {
            injectJavascriptAsset(view, EVENT_BRIDGE_JS_LOCATION);
            injectJavascriptAsset(view, NEW_WINDOWS_JS_LOCATION);

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    private void injectJavascriptAsset(WebView webView, String assetLocation) {
        Closer closer = Closer.create();

        try {
            // Registering the stream with the Closer lets the finally block close it whether
            // reading succeeds or fails; errors on close are ignored.
            InputStream inputStream = closer.register(webView.getContext().getAssets().open(assetLocation));
            String bridgeJavaScript = CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
            // The whole asset is read as UTF-8 and run in the current page through a javascript:
            // URL.
            webView.loadUrl("javascript:" + bridgeJavaScript);
        } catch (IOException ioException) {
            // A missing or unreadable asset is logged, and the page continues without that script.
            DpsLog.e(DpsLogCategory.WEBVIEW, ioException, "Cannot inject %s", assetLocation);
        } finally {
            try {
                closer.close();
            } catch (IOException ignored) {
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private void injectDebugScript (WebView webView, String assetLocation) {
    }
}
