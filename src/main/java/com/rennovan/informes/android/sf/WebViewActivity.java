package com.rennovan.informes.android.sf;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennovan.informes.android.sf.utils.DpsActivity;
import com.rennovan.informes.android.sf.web.DpsWebChromeClient;
import com.rennovan.informes.android.sf.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Shows the web page given in the "url" extra inside the app, for example a page the HTML library
 * opens. Links followed on the page stay in this view.
 */
public class WebViewActivity extends DpsActivity {
    public static final String ARG_URL = "url";

    @Inject
    WebViewUtils _webViewUtils;

    public WebViewActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        _webViewUtils.applyViewerConfig(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new DpsWebChromeClient());
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }
}
