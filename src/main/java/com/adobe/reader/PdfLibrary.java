/*
 * Loads the native reader library and keeps process-wide state in static fields: the viewer, a map
 * from file path to a shared PdfDocument, and the document currently being rendered.
 * newPdfDocument returns one instance per path and adds a reference; releasePdfDocument drops one
 * and, at zero, closes the document and removes it from the map. onGetPageBitmap moves an extra
 * reference from the previous current document to the new one. releaseResources and close tear
 * this state down. Because the fields are static, constructing a new instance overwrites the state
 * of any earlier one.
 */
package com.adobe.reader;

import android.content.Context;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfLibrary
{
  /**
   * Shared by every instance; each constructor call overwrites it with its own load result.
   */
  private static boolean _initialized = false;
  private static Context _appContext = null;
  private static ARViewer _arViewer = null;
  private static PdfDocument _currentPdf = null;
  private static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

  public PdfLibrary(Context context)
  {
    if (context == null)
    {
      throw new NullPointerException("context was null");
    }

    // The native library is expected at <dataDir>/lib/libAdobeReader.so.
    String libBasePath = context.getApplicationInfo().dataDir + "/lib/";

    _initialized = JNIInitializer.ensureInit(libBasePath + "libAdobeReader.so");

    if (_initialized)
    {
      _appContext = context;

      ARApp.init(_appContext);

      _pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();

      _arViewer = new ARViewer(_appContext, this);
    }
    else
    {
      // After a failed load, newPdfDocument returns null and releasePdfDocument, releaseResources
      // and close do nothing.
      DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
    }
  }

  synchronized public void close()
  {
    if (_initialized)
    {
      if (_arViewer != null)
      {
        _arViewer.close();
        _arViewer = null;
      }

      if (_pdfDocMap != null)
      {
        _pdfDocMap.clear();
        _pdfDocMap = null;
      }

      ARApp.close();

      _appContext = null;

      _initialized = false;
    }
  }

  // return reference to the PDF document for filePath, or null if the library is not initialized.
  synchronized public PdfDocument newPdfDocument(String filePath)
  {
    if (filePath == null || filePath.isEmpty())
    {
      throw new IllegalArgumentException("PDF filePath argument is invalid.");
    }

    if (!_initialized)
    {
      return null;
    }

    // The bitmap pool is notified on every call, including when an existing document is reused.
    ARApp.getBitmapPool().onNewPDFDocument();

    // Reusing the mapped document means two callers of one path share one object and one reference
    // count.
    PdfDocument pdfDocument = _pdfDocMap.get(filePath);
    if (pdfDocument == null)
    {
      pdfDocument = new PdfDocument(this, filePath);
      _pdfDocMap.put(filePath, pdfDocument);
    }

    pdfDocument.AddRef();

    return pdfDocument;
  }

  // release a reference to pdfDocument; the document is closed when no references remain
  synchronized public void releasePdfDocument(PdfDocument pdfDocument)
  {
    if (!_initialized || pdfDocument == null)
    {
      return;
    }

    int newRefCount = pdfDocument.Release();
    // At zero the document is closed and unmapped, so a later newPdfDocument for that path builds
    // a fresh instance.
    if (newRefCount == 0)
    {
      DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());

      pdfDocument.close();

      _pdfDocMap.remove(pdfDocument.getFilePath());
    }
  }

  synchronized public void onGetPageBitmap(PdfDocument pdfDocument)
  {
    DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());

    // move reference from _currentPdf to pdfDocument
    releasePdfDocument(_currentPdf);

    // _currentPdf is null on the first call, which releasePdfDocument ignores. E.g. switching from
    // A at count 2 (one caller plus current) to B drops A to 1 and adds one to B.
    _currentPdf = pdfDocument;
    _currentPdf.AddRef();
  }

  public void postToWorkerThread(Runnable task)
  {
    // The task is dropped without notice when no viewer exists, e.g. after close.
    if (_arViewer != null)
      _arViewer.postToWorkerThread(task);
  }

  // clear resources cached during PDF rendering
  synchronized public void releaseResources()
  {
    if (!_initialized)
      return;

    // The current reference is dropped first, so a document held only as current is closed here.
    releasePdfDocument(_currentPdf);
    _currentPdf = null;

    // Entries still mapped at this point still had references; they are closed and forgotten
    // anyway, and a warning logs how many there were.
    if (!_pdfDocMap.isEmpty())
    {
      DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
      for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet())
      {
        PdfDocument pdfDoc = entry.getValue();
        pdfDoc.close();
      }
      _pdfDocMap.clear();
    }

    trimCache(null);

    ARApp.getBitmapPool().releaseResource();
  }

  // withdraw cached resources from ARViewer
  synchronized public void trimCache(ARDocViewManager provider)
  {
    if (_arViewer != null)
    {
      _arViewer.trimCache(provider);
    }
  }

  public void setDPI(double nDPI)
  {
    if (_arViewer != null)
    {
      _arViewer.setDPI(nDPI);
    }
  }

  public double getDPI()
  {
    // Stays 0 when no viewer exists.
    double dpi = 0;

    if (_arViewer != null)
    {
      dpi = _arViewer.getDPI();
    }

    return dpi;
  }

  public PdfDocument getCurrentPdf()
  {
    return _currentPdf;
  }
}
