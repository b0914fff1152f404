package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.BitmapPool;
import com.rennovan.informes.android.sf.pdf.PdfPageBitmapRequest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;

/**
 * Stand-in for the PDF engine's page view (native code in the original), outside code that no
 * registry serves. It renders with Apache PDFBox from the PDF's own content, on the engine's worker
 * thread: the requested page's source rect at the requested zoom level, the page filling its
 * declared size at zoom level 1. It reports back from that thread through PdfDocument.onOpened and
 * PdfDocument.onPageBitmapReady(status, page, bitmap, crop box), with the bitmap taken from the
 * engine's pool (ARApp.getBitmapPool()).
 */
public class PageView
{
  private static final int STATUS_OK = 0;
  private static final int STATUS_FAILED = 1;
  private static final int STATUS_OUT_OF_MEMORY = 7;

  private final PdfDocument _pdfDocument;

  /**
   * Used on the worker thread only.
   */
  private PDDocument _document = null;
  private PDFRenderer _renderer = null;

  /**
   * The request whose result is still wanted. A cancel, a close or a newer request drops it, so a
   * late result never reaches the sinks of a later request.
   */
  private final AtomicReference<PdfPageBitmapRequest> _pendingRequest = new AtomicReference<PdfPageBitmapRequest>();

  public PageView(PdfDocument pdfDocument)
  {
    _pdfDocument = pdfDocument;
  }

  public void openDocument(final PdfPageBitmapRequest request)
  {
    _pendingRequest.set(request);
    _pdfDocument.postToWorkerThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (_document == null)
        {
          try
          {
            _document = Loader.loadPDF(new File(_pdfDocument.getFilePath()));
            _renderer = new PDFRenderer(_document);
          }
          catch (IOException e)
          {
            DpsLog.e(DpsLogCategory.PDF, e, "PageView cannot open %s", _pdfDocument.getFilePath());
            report(request, STATUS_FAILED, null, null);
            return;
          }
        }

        _pdfDocument.onOpened();
        renderPage(request);
      }
    });
  }

  public void getPageBitmap(final PdfPageBitmapRequest request)
  {
    _pendingRequest.set(request);
    _pdfDocument.postToWorkerThread(new Runnable()
    {
      @Override
      public void run()
      {
        renderPage(request);
      }
    });
  }

  public void cancelGetPageBitmap()
  {
    _pendingRequest.set(null);
  }

  public void closeDocument()
  {
    _pendingRequest.set(null);
    _pdfDocument.postToWorkerThread(new Runnable()
    {
      @Override
      public void run()
      {
        closeDocumentInternal();
      }
    });
  }

  /**
   * Closes the document at once; call it on the worker thread.
   */
  public void closeDocumentInternal()
  {
    if (_document != null)
    {
      try
      {
        _document.close();
      }
      catch (IOException e)
      {
        DpsLog.w(DpsLogCategory.PDF, e, "PageView cannot close %s", _pdfDocument.getFilePath());
      }

      _document = null;
      _renderer = null;
    }
  }

  private void renderPage(PdfPageBitmapRequest request)
  {
    // cancelled or replaced while it waited
    if (_pendingRequest.get() != request)
    {
      return;
    }

    if (_document == null)
    {
      report(request, STATUS_FAILED, null, null);
      return;
    }

    int status;
    Bitmap bitmap = null;
    Rect cropBox = null;

    try
    {
      // The page is drawn at its declared size (the folio's pixels) times the zoom level; with no
      // declared size, one PDF point is one pixel.
      final PDPage page = _document.getPage(request.pageNum);
      final PDRectangle pageBox = page.getCropBox();
      final boolean isTurned = page.getRotation() % 180 != 0;
      final float pointsWide = isTurned ? pageBox.getHeight() : pageBox.getWidth();
      final float pointsHigh = isTurned ? pageBox.getWidth() : pageBox.getHeight();
      final boolean isDeclared = request.declaredSize != null && !request.declaredSize.isNull();
      final float unitX = isDeclared ? request.declaredSize.width / pointsWide : 1.0f;
      final float unitY = isDeclared ? request.declaredSize.height / pointsHigh : 1.0f;
      cropBox = new Rect(0, 0, Math.round(pointsWide * unitX), Math.round(pointsHigh * unitY));

      final float zoom = (float) request.zoomLevel;
      final Rect srcRect = request.srcRect != null ? request.srcRect : new Rect(0, 0, Math.round(cropBox.width() * zoom), Math.round(cropBox.height() * zoom));

      if (srcRect.isEmpty())
      {
        throw new IllegalArgumentException("empty source rect");
      }

      final int width = srcRect.width();
      final int height = srcRect.height();

      // Pages are paper, white under their content; overlays keep what the PDF leaves clear.
      final BufferedImage image = new BufferedImage(width, height, request.isOverlay ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
      final Graphics2D graphics = image.createGraphics();
      graphics.setBackground(request.isOverlay ? new Color(0, 0, 0, 0) : Color.WHITE);
      graphics.clearRect(0, 0, width, height);
      graphics.translate(-srcRect.left, -srcRect.top);
      _renderer.renderPageToGraphics(request.pageNum, graphics, zoom * unitX, zoom * unitY, RenderDestination.VIEW);
      graphics.dispose();

      final int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
      final BitmapPool bitmapPool = ARApp.getBitmapPool();

      synchronized (bitmapPool)
      {
        bitmap = bitmapPool.getBitmap(width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      }

      status = STATUS_OK;
    }
    catch (OutOfMemoryError e)
    {
      bitmap = null;
      status = STATUS_OUT_OF_MEMORY;
    }
    catch (IOException | RuntimeException e)
    {
      DpsLog.e(DpsLogCategory.PDF, e, "PageView cannot render page %d of %s", request.pageNum, _pdfDocument.getFilePath());
      bitmap = null;
      status = STATUS_FAILED;
    }

    report(request, status, bitmap, cropBox);
  }

  private void report(PdfPageBitmapRequest request, int status, Bitmap bitmap, Rect cropBox)
  {
    if (_pendingRequest.compareAndSet(request, null))
    {
      _pdfDocument.onPageBitmapReady(status, request.pageNum, bitmap, cropBox);
    }
  }
}
