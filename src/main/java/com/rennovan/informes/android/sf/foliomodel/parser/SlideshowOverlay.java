package com.rennovan.informes.android.sf.foliomodel.parser;

import android.graphics.Rect;

import com.rennovan.informes.android.sf.foliomodel.Asset;
import com.rennovan.informes.android.sf.foliomodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the assets and layout for each orientation plus the playback settings of one slideshow;
 * the initializers below are the values used until something overwrites them.
 */
class SlideshowOverlay extends Overlay
{
    /**
     * X/Y layout information for a single button in the slideshow.
     */
    static final class Button
    {
        /** Given ID of this button's target button. */
        public String targetId;

        /** Given ID of the slideshow's default selected button. */
        public String defaultId;

        /** Given ID of the slideshow's selected button. */
        public String selectedId;

        /** Can we stop an auto-advance animation if this button is selected? */
        public boolean stopEnabled;

        /** Port/land bounding rect for this layer. */
        public Rect bounds;
    }

    /**
     * X/Y layout information for a single display configuration (port/land) of
     * the slide show.
     */
    static final class Layout
    {
        /** Port/land bounding rect of this slide show display area ("stage"). */
        public Rect displayBounds;

        /** Contains X/Y positioning for each assigned button. */
        public List<Button> buttons;
    }

    /**
     * Each orientation has its own asset map and layout; the map keeps insertion order.
     */
    public LinkedHashMap<String, Asset> landscapeAssets;
    public Layout landscapeLayout;
    public LinkedHashMap<String, Asset> portraitAssets;
    public Layout portraitLayout;
    public boolean crossFadeImages = true;
    public float crossFadeImageDelay = .5f;
    public boolean defaultSelected = true;
    public boolean autoStart = false;
    public float autoStartDelay = 0.0f;
    public int loopCount = -1;
    public boolean reverseImageOrder = false;
    public boolean tapEnabled = true;
    public boolean swipeEnabled = true;
    public boolean swipeStop = false;
    public float autoTransitionDuration = 2.0f;
    public boolean autoPlayStopAtLast = false;

    /**
     * The shape ID is passed unchanged to the Overlay constructor.
     */
    public SlideshowOverlay(String shapeId)
    {
        super(shapeId);
    }
}
