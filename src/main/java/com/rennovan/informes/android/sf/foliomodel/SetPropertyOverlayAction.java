package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for the set property overlay action.
 */
public final class SetPropertyOverlayAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The name of the property to set.
	 */
	public String	propertyName;

	/**
	 * The value of the property to set.
	 */
	public String	propertyValue;

}
