package com.rennovan.informes.android.sf.foliomodel;

import android.graphics.Color;

/**
 * Data model for an image overlay.
 */
public class ImageOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The portrait-orientation asset
	 */
	public Asset		portraitAsset;

	/**
	 * The landscape-orientation asset
	 */
	public Asset		landscapeAsset;

	/**
	 * The backgroundcolor
	 */
	public int			backgroundColor = 0;

	/**
	 * The ScalingBehavior enum value specifying whether the image is fit to size, etc.
	 */
	public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;

	/**
	 * The VerticalJustification enum specifying how image content is placed in the overlay along the image overlay's vertical axis.
	 */
	public VerticalJustification verticalJustification = VerticalJustification.CENTER;

	/**
	 * The HorizontalJustification enum specifying how image content is placed in the overlay along the image overlay's horizontal axis.
	 */
	public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;

	/**
	 * The portrait PDF thumbnail asset, if this is a PDF-backed image overlay.
	 */
	public Asset	portraitPdfThumbnail;

	/**
	 * The landscape PDF thumbnail asset, if this is a PDF-backed image overlay.
	 */
	public Asset	landscapePdfThumbnail;

	/**
	 * If this image overlay is inheriting its asset from a PDF document, this is the PDFs background color.
	 */
	public int		pdfBackgroundColor = Color.WHITE;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public ImageOverlay(String id) {
        // The two background colors default differently. backgroundColor is 0, which as an Android
        // ARGB int is fully transparent, while pdfBackgroundColor is opaque white. Content
        // defaults to unscaled and centered on both axes, and the assets and thumbnails stay null.
        super(id);
    }
}
