package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for the "changeState" overlay action.
 */
public final class ChangeStateOverlayAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The state ID to set.
	 */
	public String			state;
}
