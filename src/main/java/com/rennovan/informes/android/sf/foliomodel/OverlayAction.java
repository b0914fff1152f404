package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for abstract overlay action.
 */
public abstract class OverlayAction extends BaseOverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The ID of the overlay that this action is performed on, or null if the action does not
	 * specify a target.
	 */
	public String target;

}
