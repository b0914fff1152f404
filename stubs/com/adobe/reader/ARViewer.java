package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the PDF engine's viewer, outside code that no registry serves. It owns the engine's
 * one worker thread: documents open, render and close there, one task after another, in the order
 * they were posted.
 */
public class ARViewer
{
  /**
   * Resolution of the page coordinates: the folio's page sizes are PDF points, one point a pixel
   * at zoom level 1.
   */
  private static final double DEFAULT_DPI = 72.0;

  private final ExecutorService _workerThread = Executors.newSingleThreadExecutor(new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable runnable)
    {
      Thread thread = new Thread(runnable, "PDF engine");
      thread.setDaemon(true);
      return thread;
    }
  });

  private double _dpi = DEFAULT_DPI;

  public ARViewer(Context context, PdfLibrary pdfLibrary)
  {
  }

  public void close()
  {
    _workerThread.shutdown();
  }

  public void postToWorkerThread(Runnable task)
  {
    _workerThread.execute(task);
  }

  /**
   * The stand-in caches nothing between renders: each render draws from the open document.
   */
  public void trimCache(ARDocViewManager provider)
  {
  }

  public void setDPI(double dpi)
  {
    _dpi = dpi;
  }

  public double getDPI()
  {
    return _dpi;
  }
}
