package com.rennovan.informes.android.sf.foliomodel;

/**
 * Overlay action that starts playback of the target overlay.
 */
public final class StartOverlayAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * When true, stop when playback reaches the end.
	 */
	public boolean stopAtEnd = false;
}
