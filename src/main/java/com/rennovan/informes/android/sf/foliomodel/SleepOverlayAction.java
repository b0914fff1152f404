package com.rennovan.informes.android.sf.foliomodel;

/**
 * Overlay action that causes a delay before the next overlay action is performed.
 */
public final class SleepOverlayAction extends OverlayAction {

	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The time to sleep in milliseconds
	 */
	public int timeInMs = 0;
}
