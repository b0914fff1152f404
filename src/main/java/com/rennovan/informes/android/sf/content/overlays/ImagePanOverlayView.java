/*
 * Shows an image-pan overlay as a pannable, zoomable scroll view. The view holds either a raster
 * image or, for a PDF, a crossfade between a base render and a viewport render, and the asset is
 * picked by orientation. The constructor injects the factories, picks the asset and starting
 * viewport, and builds the content plus a lifecycle delegate that forwards visibility callbacks to
 * it. It then sizes the scroll view and derives the scale limits and starting scroll position. The
 * overlay starts disabled and reset; a single tap on hidden content enables it, while a double tap
 * or losing focus disables and resets it.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.AssetView;
import com.rennovan.informes.android.sf.content.CrossfadeView;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegate;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.ImagePanOverlay;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView {

    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    ViewFactory _viewFactory;

    private final Article _article;
    private final ImagePanOverlay _overlay;
    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ScrollView2D _scrollView;
    private final boolean _scalingEnabled;
    private final int _initialScrollX;
    private final int _initialScrollY;

    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation) {
        // All four arguments are dereferenced below, so they are rejected up front.
        if (context == null || article == null || overlay == null || orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        // Injection must happen before the factories and _folioViewUtils are used further down in
        // this constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        Asset asset;
        Rect initialViewport;

        if (orientation == Orientation.LANDSCAPE) {

            asset = _overlay.landscapeAsset;
            // With no initial viewport given, the whole asset is the starting region, e.g. a
            // 2000x1500 asset gives Rect(0, 0, 2000, 1500).
            initialViewport = _overlay.landscapeInitialViewport == null ?
                    new Rect(0, 0, asset.size.width, asset.size.height) :
                    _overlay.landscapeInitialViewport;

        } else if (orientation == Orientation.PORTRAIT) {

            asset = _overlay.portraitAsset;
            initialViewport = _overlay.portraitInitialViewport == null ?
                    new Rect(0, 0, asset.size.width, asset.size.height) :
                    _overlay.portraitInitialViewport;
        } else {

            // Only landscape and portrait have assets on the overlay.
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        // A raster asset needs one view, while a PDF gets two renders wrapped in a crossfade.
        if (asset instanceof RasterAsset) {

            _contentView = new AssetView(
                    context,
                    _rendererFactory.rendererForAsset(article, asset),
                    asset,
                    LoadPriority.ContentType.OVERLAY);

        } else if (asset instanceof PdfAsset) {

            AssetView base = new AssetView(
                    context,
                    _rendererFactory.rendererForAsset(article, asset),
                    asset,
                    LoadPriority.ContentType.OVERLAY);

            // The second render of the same PDF loads with OVERLAY_VIEWPORT priority instead of
            // OVERLAY.
            AssetView viewport = new AssetView(
                    context,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true),
                    asset,
                    LoadPriority.ContentType.OVERLAY_VIEWPORT);

            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, base, viewport);

        } else {

            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }

        // Forwards the in-view, near, far, outside and exit-far callbacks to the content, so it
        // loads and unloads along with the overlay. Focus is not forwarded.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null) {

            @Override
            public void onInView() {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int indexFromFocus) {
                super.onNear(indexFromFocus);
                _contentView.getLifecycleDelegate().onNear(indexFromFocus);
            }

            @Override
            public void onFar(int indexFromFocus) {
                super.onFar(indexFromFocus);
                _contentView.getLifecycleDelegate().onFar(indexFromFocus);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Losing focus hides the content and returns it to the starting scale and
                // position.
                ImagePanOverlayView.this.setOverlayEnabled(false);
            }

            @Override
            public boolean isReadyToDisplay() {
                // Reports ready at once, without waiting for the content to load.
                return true;
            }

        };

        // create a scroll pane that will contain the image

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        // Overlay bounds for this orientation, in the same units as the asset size.
        Rect overlayDimensions = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation); 

        float overlayViewportWidth = overlayDimensions.width();
        float overlayViewportHeight = overlayDimensions.height();
        // Ratios of asset size to overlay size, e.g. a 2000-wide asset in a 1000-wide overlay
        // gives 2.
        float verticalScrollMultiplier = asset.size.width/overlayViewportWidth;
        float horizontalScrollMultiplier = asset.size.height/overlayViewportHeight;
         
        _scrollView.setDimensionsOfScrollableContent(
                ScrollView2D.SnappingType.NONE,
                overlayDimensions.width(),
                verticalScrollMultiplier,
                overlayDimensions.height(),
                horizontalScrollMultiplier);

        // calculate min scale factor such that the image will just fill the screen (assuming the image
        // isn't rotated on screen)
        float absoluteMinScaleFactor =
                Math.max(overlayViewportWidth / asset.size.width, overlayViewportHeight / asset.size.height);

        // Capped at 1 because the maximum scale set below is 1.0.
        absoluteMinScaleFactor = Math.min(absoluteMinScaleFactor, 1.0f);

        // Scale at which the initial viewport fills the overlay, e.g. a 1000x1000 viewport in a
        // 1000x500 overlay gives max(1, 0.5) = 1.
        float initialViewportMinScaleFactor = Math.max(
                overlayViewportWidth / initialViewport.width(),
                overlayViewportHeight / initialViewport.height());

        // Clamped into [absoluteMinScaleFactor, 1] so the default scale stays within the limits
        // passed to setScalingLimits.
        initialViewportMinScaleFactor =
                Math.max(initialViewportMinScaleFactor, absoluteMinScaleFactor);
        initialViewportMinScaleFactor = Math.min(initialViewportMinScaleFactor, 1.0f);

        // The content is laid out at the asset's full pixel size, and scaling shrinks it to fit.
        _scrollView.addView(
                _contentView.getView(),
                0,
                new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));

        // Scaling is only on when the asset is larger than the overlay in both dimensions;
        // otherwise the ratio reaches 1 and the image can only pan.
        _scalingEnabled = absoluteMinScaleFactor != 1;
        _scrollView.setScalingEnabled(_scalingEnabled);
        // The arguments are the minimum, the maximum of 1.0, and the default scale.
        _scrollView.setScalingLimits(
                absoluteMinScaleFactor,
                1.0f,
                initialViewportMinScaleFactor,
                true); // the initial viewport is the default position
        _scrollView.setDoubletapEnabled(false);

        // The anchor point percentages need to take into effect the fact that the viewport may
        // start as a sub-portion of the full asset.
        _initialScrollX = (int)(initialViewport.left + (_overlay.anchorPoint.x * overlayViewportWidth * (initialViewportMinScaleFactor - 1.0f)));
        _initialScrollY = (int)(initialViewport.top + (_overlay.anchorPoint.y * overlayViewportHeight * (initialViewportMinScaleFactor - 1.0f)));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // A tap only turns the overlay on while its content is hidden; returning true
                // consumes the tap.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // Double tap turns the overlay off only while the content is visible.
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    return true;
                }
                return false;
            }

        });

        // The overlay starts disabled, which also applies the starting scale and scroll position.
        setOverlayEnabled(false);
    }

    /**
     * Switches between interactive and reset states. Enabling restores scaling only if the asset
     * allows it. Disabling hides the content, locks gestures, restores the default scale, stops
     * any running animation, then scrolls to the stored start position.
     */
    private void setOverlayEnabled(boolean enabled) {
        if (enabled) {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }

    @Override
    public void postInitialize() {
        // nothing to do
    }

    @Override
    public void resetToInitialState() {
        // nothing to do
    }

    @Override
    public View getView() {
        // The scroll view, not the content, is the view placed on the page.
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int type) {
        return _contentView.setLayerType(type);
    }



    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // The memory estimate comes from the content alone.
        return _contentView.getMemoryEstimate(lifecycleState);
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

}
