/*
 * Abstract WebView used as viewer content that decides, gesture by gesture, whether touches reach
 * the web page or a shared central gesture detector. Each gesture starts with the target UNKNOWN.
 * A second pointer switches it to CENTRAL, callers may switch it to WEBVIEW through
 * setGestureTarget, and until then events go to the central detector in screen coordinates. Copies
 * of the latest down and up events are kept so the page can be handed a tap or the gesture's down
 * later. Loading happens once per URI until forceNextReload or unloadContent clears the flag, and
 * the view stays invisible until DpsWebViewClient reports the page finished.
 */
package com.rennovan.informes.android.sf.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.overlays.MotionEventCache;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnDoubleTapListener;
import com.rennovan.informes.android.sf.folioview.gesture.HasOnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;
import com.rennovan.informes.android.sf.folioview.gesture.VisibilityOverrider;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.UriUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.web.DpsWebChromeClient;
import com.rennovan.informes.android.sf.web.WebViewUtils;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements VisibilityOverrider, MotionEventCache, IContent, HasOnGestureListener, HasOnDoubleTapListener {
    public static final String RESET_URL = "about:blank";

    @SuppressWarnings("ALL") @Inject
    protected SignalFactory _signalFactory;
    @SuppressWarnings("ALL") @Inject
    protected FolioViewGestureDetector _centralGestureDetector;
    @SuppressWarnings("ALL") @Inject
    protected BackgroundExecutor _backgroundExecutor;
    @SuppressWarnings("ALL") @Inject
    protected NetworkUtils _networkUtils;
    @Inject WebViewUtils _webViewUtils;

    protected OnGestureListener.SimpleOnGestureListener _localGestureListener = null;
    protected IContentLifecycle _lifecycleDelegate = null;
    protected boolean _scaleContentToFit = true;
    protected boolean _useTransparentBackground = false;
    protected boolean _userInteractionEnabled = true;
    protected Uri _uri = null;
    /**
     * True once a resolvable URI has been loaded; while it is set, loadContent only marks the view
     * ready.
     */
    protected boolean _hasLoaded = false;
    /**
     * Keeps the page from receiving the stored down event twice in one gesture; cleared on each
     * new down.
     */
    protected boolean _hasSentDownToWebView = false;
    /**
     * Reset to UNKNOWN on each down; UNKNOWN and CENTRAL both route to the central detector.
     */
    protected GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    /**
     * Copies taken with MotionEvent.obtain, owned by this view until a retrieve method hands them
     * over; the next down recycles whichever copies are still held.
     */
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;

    /**
     * The application context must be a MainApplication or the cast throws; the view starts
     * invisible and becomes visible only through makeVisible.
     */
    public DpsAbstractWebView(Context context, String folioId) {
        super(context);
        setVisibility(View.INVISIBLE);    // Hide initially
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        // Runs after injection because initViews uses the injected _webViewUtils.
        initViews(folioId);
        _localGestureListener = new DpsWebViewGestureListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false only when interaction is disabled, letting the touch pass on; otherwise
        // every event is consumed here and routed.
        boolean handled = false;

        if (_userInteractionEnabled) {
            int actionMasked = event.getActionMasked();
            // A second finger hands the rest of the gesture to the central detector, overriding
            // any earlier WEBVIEW choice until the next down.
            if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                _gestureTarget = GestureTarget.CENTRAL;
            }

            // Get our view location on the screen
            int[] location = new int[2];
            getLocationOnScreen(location);

            // The down is recorded before routing so routeEvent can replay it to the page if the
            // target becomes WEBVIEW later in the gesture.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                resetGestureState(event, location);
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                MotionEvent latestUpMotionEvent = MotionEvent.obtain(event);
                setLatestUpEvent(latestUpMotionEvent);
            }

            DpsLog.d(DpsLogCategory.WEBVIEW, "TOUCH EVENT [%d] [%f, %f]; RAW:[%f, %f] Action=%d",
                    event.hashCode(),
                    event.getX(), event.getY(),
                    event.getRawX(), event.getRawY(),
                    actionMasked);
            DpsLog.d(DpsLogCategory.WEBVIEW, "SCROLL DETAILS sX=%d, sY=%d hSE=%d, hSO=%d; hSR=%d; vSE=%d, vSO=%d, vSR=%d",
                    getScrollX(), getScrollY(),
                    computeHorizontalScrollExtent(), computeHorizontalScrollOffset(), computeHorizontalScrollRange(),
                    computeVerticalScrollExtent(), computeVerticalScrollOffset(), computeVerticalScrollRange());
            DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND TO GT=%s", _gestureTarget);

            routeEvent(event);

            handled = true;
        }

        return handled;
    }

    @Override
    public MotionEvent retrieveLatestDownEventForConsumption() {
        // Clearing the field hands ownership to the caller, so the next down will not recycle an
        // event still in use; returns null when no down was stored or it was already taken.
        MotionEvent latestDownEvent = getLatestDownEvent();
        setLatestDownEvent(null);
        return latestDownEvent;
    }

    @Override
    public MotionEvent retrieveLatestUpEventForConsumption() {
        MotionEvent latestUpEvent = getLatestUpEvent();
        setLatestUpEvent(null);
        return latestUpEvent;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _localGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _localGestureListener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean handled = true;

        // Only hardware and software layers are accepted; any other type, such as LAYER_TYPE_NONE,
        // returns false and leaves the layer as it was.
        if(layerType == LAYER_TYPE_HARDWARE || layerType == LAYER_TYPE_SOFTWARE) {
            super.setLayerType(layerType, null);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        return 0;
    }

    @Override
    public boolean actingVisible() {
        return true;
    }

    @SuppressWarnings("SameParameterValue")
    public void consumeTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    public void consumeSingleTap() {
        // Replays the cached down and up without taking ownership, so both stay stored until the
        // next down.
        consumeTouchEvent(getLatestDownEvent());
        consumeTouchEvent(getLatestUpEvent());
    }

    public void consumeDownEvent() {
        // Shares the flag with routeEvent, so the down reaches the page at most once however the
        // two paths are mixed.
        if (!_hasSentDownToWebView) {
            consumeTouchEvent(getLatestDownEvent());
            _hasSentDownToWebView = true;
        }
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }

    public void setGestureTarget(GestureTarget gestureTarget) {
        this._gestureTarget = gestureTarget;
    }

    public MotionEvent getLatestDownEvent() {
        return _latestDownEvent;
    }

    // Public accessors for the protected scroll computations.
    public int getVerticalScrollExtent() { return computeVerticalScrollExtent(); }
    public int getVerticalScrollOffset() { return computeVerticalScrollOffset(); }
    public int getVerticalScrollRange() { return computeVerticalScrollRange(); }
    public int getHorizontalScrollExtent() { return computeHorizontalScrollExtent(); }
    public int getHorizontalScrollOffset() { return computeHorizontalScrollOffset(); }
    public int getHorizontalScrollRange() { return computeHorizontalScrollRange(); }

    public void onPageFinished() {
        // Called by DpsWebViewClient when a page other than the reset page finishes loading.
        makeVisible();
    }

    public boolean loadContent() {
        // Returns true when a load was attempted and false when the content was already loaded.
        boolean handled = false;

        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);

        // Settings are reapplied on every attempt. The view is reported ready at the end even when
        // nothing was loaded, and _lifecycleDelegate must be set before this runs.
        if(!_hasLoaded) {
            // WebView Settings
            if (_scaleContentToFit) {
                getSettings().setLoadWithOverviewMode(true);
                getSettings().setUseWideViewPort(true);
            }

            // If we are using a transparent background, set it now
            if (_useTransparentBackground) {
                setBackgroundColor(Color.TRANSPARENT);

                // API 15 uses software rendering for the transparent background
                if (android.os.Build.VERSION.SDK_INT == 15) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            // An unresolvable URI leaves _hasLoaded false, so a later call tries it again even
            // though this call returns true.
            if(UriUtils.isResolvableUri(_uri, _networkUtils)) {
                String urlString = _uri.toString();

                DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", urlString);
                loadUrl(urlString);

                _hasLoaded = true;
            }

            handled = true;
        }

        // We are ready to be viewed
        _lifecycleDelegate.setReadyToDisplay(true);

        return handled;
    }

    public void reloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        // Clearing the flag first makes loadContent load the URI again instead of returning early.
        forceNextReload();
        loadContent();
    }

    public void forceNextReload() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        _hasLoaded = false;
    }

    public void unloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        setVisibility(View.INVISIBLE);
        // Navigating to the blank page drops the page content, and DpsWebViewClient skips script
        // injection and the visibility callback for it.
        loadUrl(RESET_URL);
        _hasLoaded = false;

        _lifecycleDelegate.setReadyToDisplay(false);
    }

    void makeVisible() {
        // Passing identical old and new positions reports the current scroll to scroll listeners,
        // as resetGestureState also does on each down.
        setVisibility(View.VISIBLE);

        // Report the current scroll position as a scroll change
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    @SuppressLint("NewApi")
    void initViews(String folioId) {

        // Runs from the constructor, so the settings, the JavaScript interface and both clients
        // are in place before any load.
        _webViewUtils.applyViewerConfig(this);

        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
        // The bridge object is built around this view and the folio id, and page script reaches it
        // under the given name.
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), folioId),
                "_adobedps_native_overlay");

        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
    }

    private void setLatestDownEvent(MotionEvent latestDownEvent) {
        this._latestDownEvent = latestDownEvent;
    }

    private MotionEvent getLatestUpEvent() {
        return _latestUpEvent;
    }

    private void setLatestUpEvent(MotionEvent latestUpEvent) {
        this._latestUpEvent = latestUpEvent;
    }

    private void routeEvent(MotionEvent event) {
        // The CENTRAL branch and the fallback branch behave the same, so only an explicit WEBVIEW
        // target reaches the page.
        if (_gestureTarget == GestureTarget.CENTRAL) {
            sendToCentral(event);
        } else if (_gestureTarget == GestureTarget.WEBVIEW) {
            // On the first event after the switch to WEBVIEW, the stored down is sent first so the
            // page sees the gesture from its start.
            if (!_hasSentDownToWebView) {
                super.onTouchEvent(getLatestDownEvent());
                _hasSentDownToWebView = true;
            }

            super.onTouchEvent(event);
        } else {
            sendToCentral(event);
        }
    }

    private void sendToCentral(MotionEvent event) {
        // Rewrites the event in place to screen coordinates; for example, a touch at (10, 20) in a
        // view placed at (100, 200) becomes (110, 220).
        event.setLocation(event.getRawX(), event.getRawY());
        _centralGestureDetector.onTouchEvent(event);
    }

    private void resetGestureState(MotionEvent event, int[] location) {
        // The previous gesture's copies are recycled here unless a retrieve method already took
        // them, in which case the fields are null.
        MotionEvent oldUpEvent = getLatestUpEvent();
        setLatestUpEvent(null);
        if (oldUpEvent != null) {
            oldUpEvent.recycle();
        }

        MotionEvent lastDownEvent = getLatestDownEvent();
        MotionEvent latestDownMotionEvent = MotionEvent.obtain(event);
        setLatestDownEvent(latestDownMotionEvent);
        if (lastDownEvent != null) {
            lastDownEvent.recycle();
        }

        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

        _hasSentDownToWebView = false;
        _gestureTarget = GestureTarget.UNKNOWN;
    }
}
