/*
 * Singleton that creates the renderer matching an asset's type and owns the schedulers those
 * renderers are handed. PDF renderers share one scheduler and raster renderers another, both built
 * on the single injected BackgroundExecutor. The other collaborators arrive by field injection
 * after construction and are passed into each renderer. releaseResources() cancels both schedulers
 * and then queues a PDF library cleanup on the PDF scheduler.
 */
package com.rennovan.informes.android.sf.content;

import com.adobe.reader.PdfLibrary;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;

    /**
     * Set after the constructor returns, so the constructor must not use them; both
     * renderer-creating methods pass them on.
     */
    @Inject PdfManager _pdfManager;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor,1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    /**
     * Dispatches on runtime type: a PDF asset gets a non-scalable renderer with the asset size as
     * its declared content size, a raster asset gets a RasterAssetRenderer, and anything else is
     * rejected. A null asset reaches the else branch and throws NullPointerException from
     * getClass().
     */
    public AbstractRenderer rendererForAsset(final Article article, Asset asset) {
        AbstractRenderer renderer = null;
        if (asset instanceof PdfAsset) {
            // non viewport scalable renderer
            renderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler, _pdfManager, false, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
        } else {
            throw new IllegalArgumentException("Invalid asset type: "+asset.getClass().getName());
        }
        return renderer;
    }

    /**
     * Builds the same PDF renderer as rendererForAsset, except that the caller decides whether it
     * is viewport scalable.
     */
    public AbstractRenderer rendererForPdfAsset(final Article article, PdfAsset pdfAsset, boolean isRenderWithOriginalPdfSizeForLinkDetection, boolean isViewportScalable) {
        AbstractRenderer renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager, isViewportScalable, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(pdfAsset.size);
        return renderer;
    }

    public void releaseResources() {
        // Both schedulers are cancelled before the cleanup task is added, so that task is not
        // among those cancelled.
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        // add a task to the Pdf Scheduler that calls the pdf library release resource
        ListenableFutureTask<Boolean> releaseResourceTask = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        // The release goes through the PDF scheduler instead of running directly, and is scheduled
        // with a null priority.
        _pdfScheduler.schedule(releaseResourceTask, null);
    }

    /**
     * Static, so the callable captures only the library instance and not the factory; its result
     * is always true.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                return true;
            }
        };
    }
}
