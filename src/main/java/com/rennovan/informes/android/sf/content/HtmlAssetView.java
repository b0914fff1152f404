/*
 * A web view that shows one HTML asset, loading the asset's URI with content scaled to fit, an
 * opaque background and user interaction enabled. The constructor checks its input, copies these
 * settings into inherited fields and asks the injected factory for a lifecycle delegate bound to
 * this view and its content type. Both scaling callbacks from IScalableContent are empty, so
 * scaling requests from the parent have no effect on this view.
 */
package com.rennovan.informes.android.sf.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * HTML Asset view
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {
	private static final String HTMLARTICLE_ID = "HTMLArticle";

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    NetworkUtils _networkUtils;

	private final Asset _asset;
	private final LoadPriority.ContentType _contentType;

	public HtmlAssetView(final Context context, final Asset asset,
			final LoadPriority.ContentType contentType) {
		super(context, HTMLARTICLE_ID);

		// Both checks run after the superclass constructor. A null asset, or an asset without a
		// size, fails with IllegalArgumentException before any field of this class is set.
		if (asset == null) {
			throw new IllegalArgumentException("Asset is null");
		}
		if (asset.size == null) {
			throw new IllegalArgumentException("Asset size is null");
		}

		_asset = asset;
        _contentType = contentType;
        _uri = _asset.uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;

        _userInteractionEnabled = true;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this,
                _contentType);
	}

    @Override
    public void setViewportWhenScaled(final Rect viewport, final boolean animate) {
        // no-op
    }

    @Override
    public void setScalingFactor(final float parentScalingFactor, final float renderedScalingFactor,
                                 final Rect parentViewport, final boolean sharpenImages) {
        // no-op
    }
}
