package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for the next state overlay action.
 */
public final class NextStateOverlayAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * When true, move forwards through the states; when false, move backwards.
	 */
	public boolean	isForwardDirection;

	/**
	 * When true, stop at the last state rather than wrapping around.
	 */
	public boolean	stopAtEnd = false;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

	/**
	 * For next state overlay actions, setting the direction is required.
	 */
    public NextStateOverlayAction(boolean isForwardDirection) {
        // Direction has no default and must be passed in. stopAtEnd defaults to false, so by
        // default moving past the last state wraps around.
        this.isForwardDirection = isForwardDirection;
    }
}
