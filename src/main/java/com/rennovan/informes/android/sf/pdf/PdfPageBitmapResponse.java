/*
 * Result of rendering a page: status and page number (both -1 until set), the reference-counted
 * bitmap and the crop box.
 */
package com.rennovan.informes.android.sf.pdf;

import android.graphics.Rect;

import com.rennovan.informes.android.sf.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
