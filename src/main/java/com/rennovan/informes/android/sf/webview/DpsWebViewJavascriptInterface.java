package com.rennovan.informes.android.sf.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;

import javax.inject.Inject;

/**
 * Class that wraps the Javascript calls we want to be able to handle. This
 * allows the HTML to make calls back into Android.
 * 
 */
public class DpsWebViewJavascriptInterface
{
    /** Constants for hyperlinking URIs */
    private static final String SCHEME_NAVTO = "navto";
    private static final String SCHEME_GOTO = "goto";
    private static final String SCHEME_FILE = "file";

    /** Global name of the javascript interface to be used in the HTML */
    public static final String JS_NAME = "_adobedps_native_overlay";
    
    /** Interface to html to handle events */
    private JavascriptEventHandler _handler;
    @Inject
    NavigationController _navigationController;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    private String _webOverlayId;
    /**
     * Injection runs before the null check. A null handler throws IllegalArgumentException.
     * overlayId may be anything and is passed only to analytics.
     */
    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String overlayId){
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if(handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        _webOverlayId = overlayId;
    }
    
    /**
     * Handles an "open in new window" cross from the JS. String
     * uri is supposed to be a valid uri. URIs of type "navto:" and "goto:"
     * go to the navigation controller, "file:" URIs are opened in a browser,
     * and all others are passed to the external intent handler.
     * 
     * @param uri The URI, as per the content author.
     */
    @JavascriptInterface
    public void openInNewWindow(String uri)
    {
        // A null or empty uri is ignored without logging.
        if(!Strings.isNullOrEmpty(uri))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", uri);
            Uri webUri = Uri.parse(uri);
            
            // Schemes are matched case-insensitively. A URI with no scheme matches none and falls
            // through to the external handler. JavascriptInterface calls arrive off the main
            // thread, so navigation is posted to the main looper.
            if(SCHEME_NAVTO.equalsIgnoreCase(webUri.getScheme())){                
                // handled on the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _navigationController.handleNavToUri(webUri);
                        }
                    
                    });
            }else if(SCHEME_GOTO.equalsIgnoreCase(webUri.getScheme())){               
                // handled on the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _navigationController.handleGoToUri(webUri);
                        }
                    
                    });
            }else if(SCHEME_FILE.equalsIgnoreCase(webUri.getScheme())){
                // Handlers are tried in order: Chrome, then the stock browser, then any browsable
                // text/html handler, and the first one accepted stops the chain. Unlike navto and
                // goto, this branch runs on the calling thread.
                Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
                chromeIntent.setDataAndType(webUri, "multipart/related");
                chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");
                
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setDataAndType(webUri, "text/html");
                browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(webUri, "text/html");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                
                if  (!_externalIntentHandler.handleIntent(chromeIntent)
                        && !_externalIntentHandler.handleIntent(browserIntent)
                        && !_externalIntentHandler.handleIntent(intent))
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
                }
            }else{
               // All other schemes go through the analytics-aware handler, tagged with this
               // overlay's id.
               if(!_externalIntentHandler.handleUriWithAnalytics(webUri, _webOverlayId, OverlayType.WEBVIEW)){
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
                }
            }
        }
    }
    
    /**
     * The callback method from the Javascript interface.
     * 
     * @param type The javascript event type.
     * @param x The relative x position of the event.
     * @param y The relative y position of the event.
     * @param consumed was the event consumed
     */
    @JavascriptInterface
    public void jsEvent(String type, int x, int y, boolean consumed)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE,
                "received event! Type: [%s], Position: [%d, %d], consumed: %s",type,x,y,consumed);
        
        // The handler is called directly on the JavaScript bridge thread, not on the main thread.
        _handler.onJSEvent(type, x, y, consumed);
    }
}
