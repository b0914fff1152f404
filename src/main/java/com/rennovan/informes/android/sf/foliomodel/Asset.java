package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

public abstract class Asset {

	/**
	 * The asset's uri.
	 */
	public Uri uri = null;

	/**
	 * The asset's size, or null if the size is unknown.
	 */
	public Dimension size = null;

	public Asset(Uri uri, Dimension size) {
        // The assert only runs when assertions are enabled; otherwise a null uri is stored as
        // given.
        assert uri != null;
        this.uri = uri;
        this.size = size;
    }

    /**
     * Returns true if the asset is static.
     */
    public abstract boolean isStatic();
}
