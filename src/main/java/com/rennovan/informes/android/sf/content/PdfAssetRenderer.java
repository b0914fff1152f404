/*
 * Renders one page of a PDF asset into a ref-counted bitmap on a background thread. Callers first
 * set scaling, viewport, window size, justification and scaling behavior through the setters.
 * render() packs that state into a PdfPageBitmapRequest, with a source rectangle from
 * calculateSrcRect. getPageBitmap then submits the request to a PdfDocument it opens on first use,
 * and blocks until the inner advise sink gets the library callback or the timeout passes. The
 * resulting status becomes either an exception or a bitmap tagged with its viewport, scaling
 * factor and crop box, and unload() releases the document so the next render reopens it.
 */
package com.rennovan.informes.android.sf.content;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.adobe.reader.PdfDocument;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HorizontalJustification;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.image.RefCountedPdfBitmap;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.pdf.PdfPageBitmapRequest;
import com.rennovan.informes.android.sf.pdf.PdfPageBitmapResponse;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.PdfUtils;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/** Not thread safe */
public class PdfAssetRenderer extends AbstractRenderer {
    /**
     * Supplies the file URI, the 1-based page index and the unscaled page size that the source
     * rectangle is built from.
     */
    private final PdfAsset _asset;

    /**
     * Starts false and only setScalingBehavior sets it; once true, calculateSrcRect takes the
     * overlay path and nothing resets it.
     */
    private boolean _isOverlay = false;
    /**
     * Fixed at construction; it decides whether setViewport is allowed and whether
     * setScalingFactor clamps the anchor factor.
     */
    private boolean _isViewportScalable = false;

    /**
     * _scalingFactor is the zoom sent to the library and used to size the source rectangle, and
     * _anchorScalingFactor is sent alongside it as the anchor zoom; on a non-scalable renderer
     * both hold the same clamped value.
     */
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;

    /**
     * Both rects start empty and are only changed in place with set(). _prevViewportRect keeps the
     * viewport of the last render so render() can detect a change.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();

    private Dimension _contentDeclaredSize = null;

    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;

    /**
     * Exists only during a getPageBitmap call: it is created before the request is submitted and
     * set back to null before the method returns.
     */
    private PdfDocumentAdviseSink _sink = null;

    PdfDocumentAdviseSink getPdfDocumentAdviseSink() { return _sink; }

    /**
     * Created on the first render and reused by later renders until unload() releases it.
     */
    private PdfDocument _pdfDoc = null;

    ThreadUtils _threadUtils;
    BitmapFactory _bitmapFactory;
    final FileUtils _fileUtils;
    private PdfManager _pdfManager;
    /**
     * Computed once from the asset by PdfUtils, and used as the upper bound for the anchor factor
     * of non-scalable renderers.
     */
    private final float _maxAnchorScalingFactor;

    public PdfAssetRenderer(final Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler, PdfManager pdfManager, boolean isViewportScalable, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);
        // The article is checked here but not kept, so construction fails fast when the article or
        // its folio is missing.
        if (article == null || article.getFolio() == null) {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // Ensure we are not rendering on the main thread, else we can block a UI action!!!
        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // A non-scalable renderer must use the same viewport on every render; the first render
        // passes because the previous rect is still empty.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable) {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }
        // Recorded before the request is built, so the next render compares against this viewport
        // even if this one throws.
        _prevViewportRect.set(_viewportRect);

        final String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // Example: a pageIndex of 1 gives page 0, and a pageIndex of 0 or less is clamped to page
        // 0 instead of going negative.
        int pageNum = Math.max(_asset.pageIndex - 1, 0); // page index from 1-based to 0- based
        DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d ENTER PdfAssetRenderer.render(overlay=%b): %s %d", SystemClock.uptimeMillis(), hashCode(), _isOverlay, filePath, pageNum );

        PdfPageBitmapRequest pdfPageBitmapRequest = new PdfPageBitmapRequest();
        pdfPageBitmapRequest.filePath = filePath;
        pdfPageBitmapRequest.pageNum = pageNum;
        pdfPageBitmapRequest.zoomLevel = _scalingFactor;
        pdfPageBitmapRequest.anchorZoomLevel = _anchorScalingFactor;
        pdfPageBitmapRequest.scalingBehavior = _scalingBehavior;
        // Uses the scaling factor and viewport as they are at call time; the same rect is attached
        // to the returned bitmap as its viewport.
        pdfPageBitmapRequest.srcRect = calculateSrcRect();
        pdfPageBitmapRequest.declaredSize = _contentDeclaredSize;
        pdfPageBitmapRequest.viewportRect = _viewportRect;
        pdfPageBitmapRequest.windowSize = _windowSize;
        pdfPageBitmapRequest.horizontalJustification = _horizontalJustification;
        pdfPageBitmapRequest.verticalJustification = _verticalJustification;
        pdfPageBitmapRequest.isOverlay = _isOverlay;

        RefCountedPdfBitmap bitmap = null;
        // Blocks this thread until the library answers, the wait times out, or the thread is
        // interrupted.
        PdfPageBitmapResponse response = getPageBitmap(pdfPageBitmapRequest);
        if (response != null) {
            // Status 7, which the code treats as out of memory, becomes OutOfMemoryError. Statuses
            // 6 (interrupt) and 5 (timeout) become CancellationException, and any other non-zero
            // status or a missing bitmap becomes IllegalStateException, so only status 0 with a
            // bitmap gives a result.
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 || response.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status != 0 || response.refPdfBitmap == null) {
                throw new IllegalStateException("getPageBitmap failed");
            } else if (response.refPdfBitmap != null) {
                response.refPdfBitmap.setViewport(pdfPageBitmapRequest.srcRect);
                response.refPdfBitmap.setScalingFactor(_scalingFactor);
                response.refPdfBitmap.setCropBox(response.cropBox);
                bitmap = response.refPdfBitmap;
            }
        }

        DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d LEAVE PdfAssetRenderer.render", SystemClock.uptimeMillis(), hashCode());
        return bitmap;
    }

    /**
     * Total budget in milliseconds for one page request, counted from submission and shared across
     * every wait.
     */
    private static final int WAIT_TIMEOUT = 15000;
    /**
     * The returned status is either the library's own or one set here: 6 on interrupt, 5 on
     * timeout, 7 when building the bitmap runs out of memory, and 1 when the callback names a
     * different page.
     */
    private PdfPageBitmapResponse getPageBitmap(PdfPageBitmapRequest pdfPageBitmapRequest) {

        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(pdfPageBitmapRequest.filePath);
            if (_pdfDoc == null) throw new IllegalArgumentException("Failed to create PdfDocument.");
        }

        // Each request gets a new lock object and sink, so the callback notifies only the thread
        // that is waiting on this request's object.
        Object responseReadySignal = new Object();
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);

        // Opens the document only when it is not already open; a failed open is logged and thrown
        // instead of being returned as a status.
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        long start = System.currentTimeMillis();
        // The request is submitted before the synchronized block. A callback that arrives first
        // still sets _status, and the loop condition then sees it without waiting.
        _pdfDoc.getPageBitmap(pdfPageBitmapRequest);

        synchronized (responseReadySignal) {
            // -1 means no response from the library yet
            while (_sink._status == -1) {
                try {
                    // Waits only for the time left in the budget: after 4000 ms it waits at most
                    // 11000 ms. Math.max keeps the argument at least 1 because wait(0) would wait
                    // with no limit.
                    responseReadySignal.wait(Math.max(1, WAIT_TIMEOUT - (System.currentTimeMillis() - start)));
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, System.currentTimeMillis() - start);
                    // An interrupt cancels the pending library request and ends the wait with
                    // status 6.
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }
                // wait() can wake up spuriously, so check the elapsed time ourselves
                long elapse = System.currentTimeMillis() - start;
                if (elapse >= WAIT_TIMEOUT) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, elapse);
                    _sink._status = 5;
                }

                // On time out or out of memory, close the document and unload
                if (_sink._status == 5 || _sink._status == 7) {
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }

        // _pdfDoc is null here when the timeout or out-of-memory path has already unloaded it.
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
        }
        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;

        // validate pageNum
        if (response.status == 0) {
            // A success reported for another page is turned into status 1, which render reports as
            // IllegalStateException.
            if (pdfPageBitmapRequest.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;
                // With status 0 but no bitmap, refPdfBitmap stays null and render reports a
                // failure.
                if (_sink._bitmap != null) {
                    try {
                        // The library bitmap is handed to the bitmap factory to build the returned
                        // ref-counted bitmap; an OutOfMemoryError here becomes status 7 instead of
                        // propagating.
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (java.lang.OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        // out of memory
                        response.status = 7;
                    }
                }
            } else {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", pdfPageBitmapRequest.filePath, pdfPageBitmapRequest.pageNum, System.currentTimeMillis() - start );
                response.status = 1;
            }
        }

        // Cleared so that getPdfDocumentAdviseSink returns null outside a request.
        _sink = null;
        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(float anchorFactor, float scalingFactor) {
        // Example with a maximum of 2.0: setScalingFactor(3.0f, 5.0f) sets both factors to 2.0 on
        // a non-scalable renderer, while a scalable one keeps 3.0 and 5.0 unclamped.
        if (!_isViewportScalable) {
            // Clamp the anchor scaling factor to the asset's maximum.
           _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorFactor);
            // If we are not viewport scalable the scaling factor will be the same as the anchor scaling factor.
           _scalingFactor = _anchorScalingFactor;
        }
        else {
            _anchorScalingFactor = anchorFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewportRect) {
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }

        // A null or empty rect is ignored and the previous viewport stays in place.
        if (viewportRect != null && !viewportRect.isEmpty()) {
            _viewportRect.set(viewportRect);
        }
    }

    /**
     * Returns the internal Rect itself, so a caller that changes it also changes what the next
     * render uses.
     */
    @Override
    public Rect getViewport() { return _viewportRect; }

    @Override
    public void setContentDeclaredSize(Dimension size) { _contentDeclaredSize = size; }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        // Any call, even with null, switches the renderer to overlay mode for good.
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize) {
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) { _horizontalJustification = horizontalJustification; }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) { _verticalJustification = verticalJustification; }

    @Override
    public void unload() {
        // Does nothing when no document exists, so repeated calls are harmless; after a release,
        // the next getPageBitmap creates a new document.
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    /**
     * Builds the rectangle to render from the scaled page: PdfUtils' overlay calculation replaces
     * it in overlay mode, otherwise it is clipped to a non-empty viewport. Example: an 800x600
     * page at factor 1.5 gives (0,0,1200,900), and a viewport of (100,200,700,1100) clips it to
     * (100,200,700,900).
     */
    private Rect calculateSrcRect() {
        int scalingFactorWidth = Math.round(_asset.size.width * _scalingFactor);
        int scalingFactorHeight = Math.round(_asset.size.height * _scalingFactor);

        // notice Rect is open ended for right/bottom
        Rect srcRect = new Rect(0, 0, scalingFactorWidth, scalingFactorHeight);
        if (_isOverlay) {
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(
                                    _windowSize, _asset.size, _viewportRect,
                                    _scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
        } else if (_viewportRect != null && !_viewportRect.isEmpty()) {
            // Rect.intersect changes srcRect only when the two rects overlap; without an overlap
            // the full scaled page is kept.
            srcRect.intersect(_viewportRect);
        }

        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                    srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                    _windowSize != null ? _windowSize.width : 0, _windowSize != null ? _windowSize.height : 0,
                    _viewportRect != null ? _viewportRect.left : 0, _viewportRect != null ? _viewportRect.top : 0, _viewportRect != null ? _viewportRect.right : 0, _viewportRect != null ? _viewportRect.bottom : 0);
        return srcRect;
    }

    /**
     * Receives the library's page-bitmap callback and hands its results to the thread waiting in
     * getPageBitmap. The fields are written under the shared signal lock, and a _status of -1
     * means no answer yet.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;

        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object signal) {
            _responseReadySignal = signal;
        }

        // callback from the Pdf library
        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
            // All four fields are written and the waiter notified while the lock is held, so the
            // waiter, which re-checks _status under the same lock, sees the complete result.
            synchronized (_responseReadySignal) {
                _status = status;
                _pageNum = pageNum;
                _cropBox = cropBox;
                _bitmap = bitmap;
                _responseReadySignal.notify();
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
