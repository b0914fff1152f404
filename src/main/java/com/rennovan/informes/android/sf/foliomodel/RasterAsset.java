package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for a raster asset, which is always static.
 */
public class RasterAsset extends Asset {

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    public RasterAsset(Uri uri, Dimension size) {
        super(uri, size);
    }

    /**
     * Always static, even when size is null; only HtmlAsset makes this depend on size.
     */
    @Override
    public boolean isStatic () {
        return true;
    }
}
