/*
 * WebView that shows the library page bundled in the app's assets and gives it a native JavaScript
 * bridge. The constructor takes its WebViewUtils from the application's object graph and applies
 * the viewer settings. Once inflation ends, onFinishInflate adds the bridge, loads the page,
 * suppresses long presses, logs load errors and installs a chrome client with JavaScript alerts
 * enabled.
 */
package com.rennovan.informes.android.sf.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.jsapi.JsApiMediator;
import com.rennovan.informes.android.sf.web.DpsWebChromeClient;
import com.rennovan.informes.android.sf.web.WebViewUtils;

import javax.inject.Inject;

public class HtmlLibraryView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;

    @SuppressLint("NewApi")
    public HtmlLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext())
                .getApplicationGraph().inject(this);

        // The injection above must come first, since _webViewUtils stays null until the
        // application graph fills it; the cast there requires the application context to be a
        // MainApplication.
        _webViewUtils.applyViewerConfig(HtmlLibraryView.this);

        // The setter exists only from API level 16, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 16){
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onFinishInflate() {
        // The bridge is added before loadUrl so the page that loads can reach it under this name.
        addJavascriptInterface(new JsApiMediator(this), "_adobedps_native_bridge");
        loadUrl("file:///android_asset/library/index.html");
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setLongClickable(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }
        });

        DpsWebChromeClient chromeClient = new DpsWebChromeClient();
        chromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(chromeClient);
    }
}
