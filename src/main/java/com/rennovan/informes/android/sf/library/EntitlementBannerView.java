/*
 * A WebView that shows a banner page bundled in the app's assets and exposes a native bridge
 * object to the page's scripts. It is injected and configured at construction and loads the page
 * once inflation finishes. It suppresses long-press and swallows move and scroll touches so the
 * banner never scrolls.
 */
package com.rennovan.informes.android.sf.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.jsapi.JsApiMediator;
import com.rennovan.informes.android.sf.web.DpsWebChromeClient;
import com.rennovan.informes.android.sf.web.WebViewUtils;

import javax.inject.Inject;

public class EntitlementBannerView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication app = (MainApplication) context.getApplicationContext();
        // Injection has to happen first because applyViewerConfig is called on the injected
        // utilities.
        app.getApplicationGraph().inject(this);
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // The bridge is registered before loadUrl so the page's scripts can find it under this
        // name from their first run.
        this.addJavascriptInterface(new JsApiMediator(this), "_adobedps_native_bridge");
        this.loadUrl("file:///android_asset/banner/index.html");
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView starts no long-press
                // action of its own.
                return true;
            }
        });
        this.setLongClickable(false);
        this.setWebChromeClient(new DpsWebChromeClient());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        //stop scrolling
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
            return true;
        }
        // Other events still reach the WebView so taps work, but its result is ignored and true is
        // returned so every event is consumed here.
        super.onTouchEvent(event);
        return true;
    }
}
