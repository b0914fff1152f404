package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for an asset that comes from a PDF document. These assets are static.
 */
public class PdfAsset extends Asset {

	/**
	 * The one-based page number in the PDF document, as the manifest gives it (PdfAssetRenderer subtracts 1).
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
     * Always static regardless of size, unlike HtmlAsset. pageIndex is one-based, so the first
     * page is 1.
     */
    @Override
    public boolean isStatic () {
        return true;
    }
}
