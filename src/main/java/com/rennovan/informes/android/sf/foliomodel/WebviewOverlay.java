package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for a web view overlay, showing local or remote web content.
 */
public class WebviewOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The URI of the web content.
	 */
	public Uri			uri;

	/**
	 * When true, the content is scaled to fit the overlay's bounds.
	 */
	public boolean scaleContentToFit = true;

	/**
	 * When true, the web view has no background of its own.
	 */
	public boolean useTransparentBackground = false;

	/**
	 * When true, the user may interact with the content.
	 */
	public boolean userInteractionEnabled = true;

	/**
	 * When true, the content loads automatically.
	 */
	public boolean autoStart = false;

	/**
	 * The delay in ms after entering that the content should load automatically, defaults to 0
	 */
	public int autoStartDelay = 0;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public WebviewOverlay(String id) {
        // Only the ID is set here; every other field keeps its declared default and uri stays
        // null until set.
        super(id);
    }
}
