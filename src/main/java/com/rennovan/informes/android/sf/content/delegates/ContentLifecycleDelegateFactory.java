/*
 * Singleton, injectable factory that builds the lifecycle delegates for HTML assets and web
 * overlays, passing its arguments straight to their constructors. It holds no state, so one
 * instance can serve every caller, and each call returns a new delegate.
 */
package com.rennovan.informes.android.sf.content.delegates;

import com.rennovan.informes.android.sf.content.HtmlAssetView;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory utility class for creating content lifecycle delegates.
 */
@Singleton
public class ContentLifecycleDelegateFactory
{
    @Inject
    public ContentLifecycleDelegateFactory()
    {
    }

    /**
     * Both delegate constructors are package-private, so code outside this package gets its
     * delegates through these methods.
     */
    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType)
    {
        return new HtmlAssetLifecycleDelegate(htmlAssetView, contentType);
    }

    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean shouldAutoStart, int autoStartDelay,
                                                                     Executor executor, ActivityLifecycleService lifecycleService)
    {
        return new WebOverlayLifecycleDelegate(webOverlayView, shouldAutoStart, autoStartDelay, executor, lifecycleService);
    }
}
