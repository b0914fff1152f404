package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for a hyperlink overlay.
 */
public class HyperlinkOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The overlay's assets
	 */
	public Uri			upStateAssetUri;

	/**
	 * The overlay's assets
	 */
	public Uri			downStateAssetUri;

	/**
	 * The hyperlink URI.
	 */
	public Uri			uri;

	public String		uriDescription;

	/**
	 * When true, require user confirmation before navigating.
	 */
	public boolean requestNavigationConfirmation = false;

	/**
	 * When true, open the link in its default application when clicked.
	 */
	public boolean openInApplication = false;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public HyperlinkOverlay(String id) {
        // Both navigation flags default to false. uri, uriDescription and the two state asset URIs
        // stay null until set.
        super(id);
    }
}
