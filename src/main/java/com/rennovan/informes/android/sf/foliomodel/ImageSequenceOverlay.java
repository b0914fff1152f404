package com.rennovan.informes.android.sf.foliomodel;

import java.util.List;

/**
 * Data model for an image sequence overlay.
 */
public class ImageSequenceOverlay extends Overlay {

	//---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The portrait-orientation assets
	 */
	public List<Asset>	portraitAssets;

	/**
	 * The landscape-orientation assets
	 */
	public List<Asset>	landscapeAssets;

	/**
	 * Whether the sequence wraps around, so swiping can continue in the same direction.
	 */
	public boolean circularViewEnabled = true;

	/**
	 * Whether the user can spin the image by using a swipe gesture.
	 */
	public boolean swipeEnabled = true;

	/**
	 * Whether the user can play the animation by tapping on the image.
	 */
	public boolean tapEnabled = true;

	/**
	 * The animation playback speed in frames per second.
	 */
	public float		framesPerSecond = 16;

	/**
	 * When true, the animation starts playing automatically.
	 */
	public boolean autoStart = false;

	/**
	 * The delay in ms after entering that the animation should start automatically, defaults to 0
	 */
	public int autoStartDelay = 0;

	/**
	 * The number of times playback will loop.
	 */
	public int loopCount = 0;

	/**
	 * When true, automatic playback stops at the last frame.
	 */
	public boolean autoPlayStopAtLast = false;

	/**
	 * When true, reverse order of play for slideshow and animations.
	 */
	public boolean reverseImageOrder = false;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public ImageSequenceOverlay(String id) {
        // This loopCount defaults to 0 and is separate from BaseOverlayAction's, which defaults to
        // 1. At the default 16 fps a 32-frame sequence plays in 2 seconds. Both asset lists stay
        // null until set.
        super(id);
    }
}
