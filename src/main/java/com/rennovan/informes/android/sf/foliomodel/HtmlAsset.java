package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for an HTML asset.
 */
public class HtmlAsset extends Asset {

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    /**
     * Creates an HTML asset with no known size.
     */
    public HtmlAsset(Uri uri) {
        super(uri, null);
    }

    /**
     * Creates an HTML asset with the given size.
     */
    public HtmlAsset(Uri uri, Dimension size) {
        super(uri, size);
    }

    /**
     * An HTML asset is static only when its size is known, so one built with the single-argument
     * constructor is never static.
     */
    @Override
    public boolean isStatic () {
        return size != null;
    }
}
