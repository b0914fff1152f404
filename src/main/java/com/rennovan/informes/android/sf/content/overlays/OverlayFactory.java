/*
 * Turns a folio model Overlay into the IContent view that renders it for one orientation.
 * contentForOverlay dispatches on the overlay's runtime type and passes each view whichever of the
 * shared services injected into this singleton it needs. Image overlays choose per-orientation
 * assets and either wrap a raster asset directly or stack thumbnail, main and high-resolution PDF
 * renderings in a crossfade. Hyperlink overlays are rewritten into a synthetic button overlay
 * whose click binding opens the link. Multi-state overlays receive this factory itself so they can
 * later call createStateView, which passes the factory on again to each StateView.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.content.Context;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.content.AssetView;
import com.rennovan.informes.android.sf.content.CrossfadeView;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.LoadPriority;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.foliomodel.ButtonOverlay;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HyperlinkOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImageOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImagePanOverlay;
import com.rennovan.informes.android.sf.foliomodel.ImageSequenceOverlay;
import com.rennovan.informes.android.sf.foliomodel.MultiStateOverlay;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OpenLinkAction;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.foliomodel.ScrollableFrameOverlay;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.foliomodel.WebviewOverlay;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.model.VideoOverlayViewModel;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.BitmapUtils;
import com.rennovan.informes.android.sf.utils.MediaUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance is shared through the graph, so methods here take all per-overlay data as arguments
 * and keep no per-call state in fields.
 */
@Singleton
public class OverlayFactory {

    /**
     * These fields are package-private so the generated adapter can assign them; they are null
     * until injection finishes, so nothing may use them during construction.
     */
    @Inject ThreadUtils _threadUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject RendererFactory _rendererFactory;
    @Inject BitmapUtils _bitmapUtils;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject InstantViewingUtils _instantViewingUtils;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject OverlayBindingActionService _bindingService;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * The first matching instanceof check wins, so if one model class extends another, its more
     * specific check must come first. An overlay of any unmatched type, and a null overlay, yields
     * null, so callers must handle null.
     */
    public IContent contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        IContent result = null;
        if (overlay instanceof ImageOverlay) {
            result = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
        } else if (overlay instanceof HyperlinkOverlay) {
            result = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, dataStore, orientation);
        } else if (overlay instanceof MultiStateOverlay) {
            result = contentForContainerOverlay(context, article, (MultiStateOverlay) overlay, dataStore, orientation);
        } else if (overlay instanceof ButtonOverlay) {
            result = contentForButtonOverlay(context, article, (ButtonOverlay) overlay, dataStore, orientation);
        } else if (overlay instanceof WebviewOverlay) {
            result = new WebOverlayView(context, article, (WebviewOverlay) overlay, dataStore, _activityLifecycleService);
        } else if (overlay instanceof VideoOverlay) {
            // The video view is built from the view model FolioViewModel holds for this overlay
            // and article rather than from the raw overlay, and the cast requires getOverlay to
            // return a VideoOverlayViewModel here.
            result = new VideoOverlayView(context, article, (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article),
                    orientation, _bindingService, _activityLifecycleService);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            result = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay) overlay, orientation);
        } else if (overlay instanceof ImageSequenceOverlay) {
            result = new ImageSequenceOverlayView(article, (ImageSequenceOverlay) overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
        } else if (overlay instanceof ImagePanOverlay) {
            result = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orientation);
        } else if (overlay instanceof AudioOverlay) {
            result = new AudioOverlayView(context, article, (AudioOverlay) overlay, orientation, _bindingService, _executor, _activityLifecycleService, _mediaUtils, _mediaManager, _instantViewingUtils);
        }

        return result;
    }

    /**
     * Returns null when the chosen main asset is neither a RasterAsset nor a PdfAsset, including
     * when it is null.
     */
    private IContent contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation) {
        Asset mainAsset;
        Asset thumbAsset;

        // Any orientation other than PORTRAIT takes the landscape pair; for example
        // Orientation.LANDSCAPE selects landscapeAsset and landscapePdfThumbnail.
        if (orientation == Orientation.PORTRAIT) {
            mainAsset = overlay.portraitAsset;
            thumbAsset = overlay.portraitPdfThumbnail;
        } else {
            mainAsset = overlay.landscapeAsset;
            thumbAsset = overlay.landscapePdfThumbnail;
        }

        IContent result = null;

        if (mainAsset instanceof RasterAsset) {
            // A raster asset needs just one view, and the PDF thumbnail is ignored on this path.
            AssetView mainContent = new AssetView(context, _rendererFactory.rendererForAsset(article, mainAsset), mainAsset, LoadPriority.ContentType.OVERLAY);
            result = mainContent;

            if (overlay.contentDescriptionForAutomation != null) {
                mainContent.setContentDescription(overlay.contentDescriptionForAutomation);
            }
        } else if (mainAsset instanceof PdfAsset) {
            // Thumbnail image that displays immediately on load sequence.
            ImageOverlayView thumbView = null;
            if (thumbAsset != null) {
                // thumbView stays null when the overlay has no thumbnail for this orientation, and
                // that null is passed on to CrossfadeView.
                thumbView = new ImageOverlayView(context, article, overlay, thumbAsset, orientation, _rendererFactory.rendererForAsset(article, thumbAsset), LoadPriority.ContentType.OVERLAY_BACKGROUND);
            }

            // Main asset - loads in the background over top of the thumbnail.
            ImageOverlayView mainView = new ImageOverlayView(context, article, overlay, mainAsset, orientation, _rendererFactory.rendererForPdfAsset(article, (PdfAsset)mainAsset, true, false), LoadPriority.ContentType.OVERLAY);

            // Viewport image, loaded with viewport priority.
            ImageOverlayView highResView = new ImageOverlayView(context, article, overlay, mainAsset, orientation, _rendererFactory.rendererForPdfAsset(article, (PdfAsset)mainAsset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT);

            // Views are passed in the order thumbnail, main, high-res, with load priorities
            // OVERLAY_BACKGROUND, OVERLAY and OVERLAY_VIEWPORT. The main and high-res renderers
            // differ only in the last rendererForPdfAsset flag, false versus true.
            CrossfadeView crossfadeView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, thumbView, mainView, highResView);
            result = crossfadeView;

            if (overlay.contentDescriptionForAutomation != null) {
                crossfadeView.setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }
        return result;
    }

    /**
     * Reuses the button pipeline: the hyperlink's id, bounds, description and link become a
     * ButtonOverlay with a CLICK binding to OpenLinkAction.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {

        // Create a button overlay from the hyperlink overlay
        ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
        buttonOverlay.portraitBounds = overlay.portraitBounds;
        buttonOverlay.landscapeBounds = overlay.landscapeBounds;
        buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

        // Create an on-click binding
        OnEventOverlayBinding onClick = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        onClick.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation);
        buttonOverlay.bindings.add(onClick);

        // Get the bounds
        Rect bounds;
        // The selected bounds must be non-null whenever an up or down asset URI is set, because
        // their width and height are read below.
        if (orientation == Orientation.PORTRAIT) {
            bounds = overlay.portraitBounds;
        } else {
            bounds = overlay.landscapeBounds;
        }

        // Set the up and down state raster assets
        if (overlay.upStateAssetUri != null) {
            // The same asset goes into both the portrait and landscape slots, sized from the
            // current orientation's bounds; landscape bounds of 200x80 give both slots a
            // Dimension(200, 80).
            buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
        }
        if (overlay.downStateAssetUri != null) {
            buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
        }

        // Create the view from the button overlay
        ButtonOverlayView view = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orientation);

        // Disable the button's own event tracking for this hyperlink overlay
        view.getTracker().setOwnTrackingEnabled(false);

        // Returned with the button's own tracking turned off, so the hyperlink view does not
        // report events as an ordinary button would.
        return view;
    }

    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        // Shared by the button and hyperlink paths, so any change to the arguments here affects
        // both.
        return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        // Passes this factory so the multi-state view can build its states through
        // createStateView, and creates a new PlaySlideshowTaskFactory for each view.
        return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, OverlayFactory.this, _activityLifecycleService,  new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
    }

    // Note: non-private so that MultiStateOverlayView can call this
    StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker tracker) {
        // The caller supplies the tracker, and this same factory is handed to the StateView along
        // with the folio view and threading utilities.
        return new StateView(
                context,
                article,
                state,
                dataStore,
                orientation,
                OverlayFactory.this,
                _folioViewUtils,
                _threadUtils,
                tracker
        );
    }
}
