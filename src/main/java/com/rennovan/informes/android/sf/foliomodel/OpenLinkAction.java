package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for the open link overlay action.
 */
public final class OpenLinkAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Static
	//---------------------------------------------------------------------------------------

	public static final String GOTO_SCHEME = "goto";
	public static final String NAVTO_SCHEME = "navto";
	
	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The link uri.
	 */
	public Uri uri = null;

	/**
	 * When true, require user confirmation before navigating.
	 */
	public boolean requestConfirmation = false;

	//---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

	/**
	 * For open link actions, specifying the link URL param is required.
	 */
    public OpenLinkAction(Uri uri, boolean requestConfirmation) {
        // Both fields come from the caller and overwrite the field initializers, so
        // requestConfirmation has no effective default here. target stays null and loopCount stays
        // 1.
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
    }
}
