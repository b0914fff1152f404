/*
 * Wraps one PDF file path for rendering page bitmaps through its own PageView, with a manual
 * reference count that PdfLibrary manages. getPageBitmap allows one outstanding request at a time,
 * tracked by _renderPending. The first request opens the document through the page view, and later
 * ones render directly once onOpened has set _opened. Results come back through onPageBitmapReady,
 * which clears the pending flag and notifies the attached sinks. close and closeInternal reset
 * both flags and pass shutdown on to the page view.
 */
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.pdf.PdfPageBitmapRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PdfDocument
{
  private final PdfLibrary _pdfLibrary;
  private final String _filePath;
  /**
   * Counts holders: PdfLibrary adds one per newPdfDocument call and one while this is its current
   * document, and closes the document when Release brings the count to zero.
   */
  private int _refCount = 0;
  private final PageView _pageView;
  private List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
  /**
   * True from a getPageBitmap call until the bitmap is delivered, cancelled or the document is
   * closed; atomic, so it is tested and set without taking this object's lock.
   */
  private AtomicBoolean _renderPending = new AtomicBoolean(false);
  /**
   * Set by onOpened and cleared on close; volatile because getPageBitmap reads it outside the
   * lock.
   */
  private volatile boolean _opened = false;

  public PdfDocument(PdfLibrary pdfLibrary, String filePath)
  {
    _pdfLibrary = pdfLibrary;
    _filePath = filePath;
    _pageView = new PageView(this);
  }

  synchronized public void AddRef()
  {
    ++_refCount;
  }

  /**
   * Returns the count after decrementing; calling with no references left throws instead of going
   * negative, so each Release must pair with an earlier AddRef.
   */
  synchronized public int Release()
  {
    if (_refCount <= 0)
    {
      throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
    }

    --_refCount;

    return _refCount;
  }

  synchronized public void attachSink(IPdfDocumentAdviseSink sink)
  {
    if (sink != null && !_sinkList.contains(sink))
    {
      _sinkList.add(sink);
    }
  }

  synchronized public void detachSink(IPdfDocumentAdviseSink sink)
  {
    if (sink != null && _sinkList.contains(sink))
    {
      _sinkList.remove(sink);
    }
  }

  /**
   * Does no work and reports success; the page view is only opened from getPageBitmap.
   */
  public boolean open()
  {
    return true;
  }

  synchronized public boolean isOpened()
  {
    return _opened;
  }

  public void close()
  {
    synchronized (this)
    {
      _renderPending.set(false);
      _opened = false;
    }

    // Runs after the lock is released, so the page view's close does not hold this object's
    // monitor.
    _pageView.closeDocument();
  }

  public void postToWorkerThread(Runnable task)
  {
    if (_pdfLibrary == null)
      throw new IllegalStateException("_pdfLibrary is null");

    _pdfLibrary.postToWorkerThread(task);
  }

  void closeInternal()
  {
    synchronized (this)
    {
      _renderPending.set(false);
      _opened = false;
    }

    _pageView.closeDocumentInternal();
  }

  public String getFilePath()
  {
    return _filePath;
  }

  public void getPageBitmap(PdfPageBitmapRequest pageBitmapRequest)
  {
    // A second call before the first result arrives throws; e.g. two calls with no
    // onPageBitmapReady or cancel between them fail on the second.
    if (!_renderPending.compareAndSet(false, true))
      throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");

    // The library makes this the current document and adds a reference before rendering starts.
    _pdfLibrary.onGetPageBitmap(this);

    if (!_opened)
    {
      _pageView.openDocument(pageBitmapRequest);
    }
    else
    {
      _pageView.getPageBitmap(pageBitmapRequest);
    }
  }

  public void cancelGetPageBitmap()
  {
    // Forwards the cancel only if a request was pending, and clears the flag in the same atomic
    // step, so one request is cancelled at most once.
    if (_renderPending.getAndSet(false))
    {
      _pageView.cancelGetPageBitmap();
    }
  }

  synchronized public void trimCache(ARDocViewManager provider)
  {
    if (_pdfLibrary != null)
    {
      _pdfLibrary.trimCache(provider);
    }
  }

  synchronized public void onOpened()
  {
    _opened = true;
  }

  public PageView getPageView()
  {
    return _pageView;
  }

  public void onPageBitmapReady(int pageNum, int bitmapId, Bitmap bitmap, Rect edgeInsets)
  {
    // Cleared before the sinks run, so a sink may start the next getPageBitmap from inside its
    // callback.
    _renderPending.set(false);

    List<IPdfDocumentAdviseSink> copy;

    synchronized (this)
    {
      // Sinks are called on a snapshot taken under the lock, so one may attach or detach during
      // the loop without breaking the iteration.
      copy = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
    }

    for (IPdfDocumentAdviseSink sink : copy)
    {
      sink.onPageBitmapReady(pageNum, bitmapId, bitmap, edgeInsets);
    }
  }
}
