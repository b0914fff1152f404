package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for the play slideshow overlay action.
 */
public final class PlaySlideshowOverlayAction extends OverlayAction {
	
	//---------------------------------------------------------------------------------------
	//	Overlay action parameters
	//---------------------------------------------------------------------------------------

	/**
	 * When true, the slideshow plays in reverse direction.
	 */
	public boolean reverseDirection = false;

	/**
	 * The delay in milliseconds between items in a slide show.
	 */
	public int delayInMs = 2000;

	/**
	 * When true, the action toggles the slideshow.
	 */
	public boolean toggle = false;
    /**
     * State transition duration in milliseconds. Default is 0 (no transition).
     */
    public int stateTransitionDurationInMs = 0;

	/**
	 * When true, stop when the slideshow is at the last image.
	 */
	public boolean stopAtEnd = false;
}
