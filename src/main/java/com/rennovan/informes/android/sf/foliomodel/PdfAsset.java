package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for an asset that comes from a PDF document. These assets are static.
 */
public class PdfAsset extends Asset {

	/**
	 * The zero-based page index of the PDF document.
	 */
	public int pageIndex = 0;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public PdfAsset(Uri uri, int pageIndex, Dimension size) {
        super(uri, size);
        this.pageIndex = pageIndex;
    }

    /**
     * Always static regardless of size, unlike HtmlAsset. pageIndex is zero-based, so the first
     * page is 0.
     */
    @Override
    public boolean isStatic () {
        return true;
    }
}
