package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives the result of PdfDocument.getPageBitmap, on the PDF engine's thread.
 */
public interface IPdfDocumentAdviseSink
{
  /**
   * @param status  0 on success, 5 timed out, 6 interrupted, 7 out of memory, anything else failed
   * @param pageNum the zero-based page that was rendered
   * @param bitmap  the rendered part of the page; the engine keeps it, so copy it to keep it
   * @param cropBox the page's crop box at zoom level 1
   */
  void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
