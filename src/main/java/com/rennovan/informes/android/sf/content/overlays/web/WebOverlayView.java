/*
 * A web-view overlay that is built from a WebviewOverlay record. The constructor copies the
 * record's URI, scaling, transparency and interaction settings into fields inherited from
 * DpsAbstractWebView. It also creates an OverlayTracker for analytics. It then asks the injected
 * factory for a lifecycle delegate that starts playback from the record's autoStart flag and
 * delay. unloadContent stops tracking after the base class has unloaded.
 */
package com.rennovan.informes.android.sf.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rennovan.informes.android.sf.analytics.overlays.ITrackableOverlay;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory;
import com.rennovan.informes.android.sf.content.overlays.IOverlayDataStore;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.webview.DpsAbstractWebView;

import javax.inject.Inject;

@SuppressLint({ "SetJavaScriptEnabled" })
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay
{
    // The constructor reads this factory to build the lifecycle delegate, so it must already be
    // set by the time that line runs.
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    
    private OverlayTracker _tracker;
    
	private WebviewOverlay _overlay = null;
	
	public WebOverlayView(Context context, Article contentRef, WebviewOverlay webOverlay, IOverlayDataStore datastore, ActivityLifecycleService activityLifecycleService) {
		// webOverlay must be non-null; its id is dereferenced here, before any other setup.
		super(context, webOverlay.id);
		_tracker = new OverlayTracker(webOverlay, contentRef, OverlayType.WEBVIEW);
		
        _overlay = webOverlay;
		_uri = _overlay.uri;
		_scaleContentToFit = _overlay.scaleContentToFit;

		_useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;

        // The content description is set only when the record supplies one; otherwise the view
        // keeps whatever it already had.
        if (_overlay.contentDescriptionForAutomation != null)
        {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }
		
        // Auto play according to overlay data.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, webOverlay.autoStart, webOverlay.autoStartDelay, _backgroundExecutor, activityLifecycleService);
        
	}

	public WebviewOverlay getFolioOverlay() {
		return _overlay;
	}

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}
	
	/**
	 * Tells you if the overlay is marked as autostart.
	 */
	public boolean isAutoStart()
	{
		return _overlay.autoStart;
	}
	
	@Override
	public void unloadContent()
	{
		super.unloadContent();
		
		// Tracking stops only after the base class has finished unloading the web content.
		_tracker.trackStop();
	}
}
