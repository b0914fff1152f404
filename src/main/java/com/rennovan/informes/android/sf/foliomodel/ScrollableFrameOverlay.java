package com.rennovan.informes.android.sf.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for a scrollable frame overlay.
 */
public class ScrollableFrameOverlay extends BindableOverlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The child overlays contained within this container
	 */
	public final List<Overlay> portraitChildren;
	public final List<Overlay> landscapeChildren;

	/**
	 * Whether scroll indicators are shown.
	 */
	public boolean showScrollIndicators = true;

	/**
	 * The scrollable frame's portrait scrollable bounds.
	 */
	public Rect portraitScrollableBounds = null;

	/**
	 * The scrollable frame's landscape scrollable bounds.
	 */
	public Rect landscapeScrollableBounds = null;

	/**
	 * Scrolling is allowed vertically when this flag is true.
	 */
	public boolean allowVerticalScroll = false;

	/**
	 * Scrolling is allowed horizontally when this flag is true.
	 */
	public boolean allowHorizontalScroll = false;

	/**
	 * The elements contained within this container, binned into a grid of chunks.
	 */
	public Overlay[][][] portraitOverlayChunkGrid;
	/**
	 * Like the portrait grid, this stays null until assigned; the constructor builds only the
	 * child lists.
	 */
	public Overlay[][][] landscapeOverlayChunkGrid;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public ScrollableFrameOverlay(String id) {
        super(id);

        // Both child lists are final and start empty, never null. Scrolling is off on both axes by
        // default, so a frame scrolls only once a flag is set.
        portraitChildren = new ArrayList<Overlay>();
        landscapeChildren = new ArrayList<Overlay>();
    }
}
