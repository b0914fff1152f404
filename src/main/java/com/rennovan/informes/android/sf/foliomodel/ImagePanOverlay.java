package com.rennovan.informes.android.sf.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Data model for an image pan overlay. Image pans are like image overlays, but the declared size of the overlay is a viewport through which only part
 * of the image is seen.
 */
public class ImagePanOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The overlay's landscape asset
	 */
	public Asset		landscapeAsset;

	/**
	 * The overlay's portrait asset
	 */
	public Asset		portraitAsset;

	/**
	 * Point defining the intitial position of this overlay's assets, on a scale of 0 to 1 for both width and height.
	 */
	public PointF		anchorPoint = new PointF(0.5f, 0.5f);

	/**
	 * The initial viewport rect for the landscape asset
	 */
	public Rect			landscapeInitialViewport;

	/**
	 * The initial viewport rect for the portrait asset
	 */
	public Rect			portraitInitialViewport;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public ImagePanOverlay(String id) {
        // anchorPoint is a fraction of width and height, so the default (0.5, 0.5) starts
        // centered; for a 2000x1000 image that is pixel (1000, 500). Both initial viewports and
        // both assets stay null unless set.
        super(id);
    }
}
