package com.rennovan.informes.android.sf.foliomodel;

import android.graphics.Rect;

/**
 * Base class for overlays in folio edition model.
 */
public abstract class Overlay {

    //---------------------------------------------------------------------------------------
    //	Member data
    //---------------------------------------------------------------------------------------

    /**
     * The overlay's ID
     */
    public String id;

    /**
     * The overlay's bounds in portrait orientation.
     */
    public Rect portraitBounds;

    /**
     * The overlay's bounds in landscape orientation.
     */
    public Rect landscapeBounds;

    /**
     * This overlay's contentDescriptionForAutomation specifies a string that a test automation tool can use
     * to identify the overlay.
     */
    public String contentDescriptionForAutomation;

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    protected Overlay(String id) {
        // Only the ID is set at construction. Both bounds and contentDescriptionForAutomation stay
        // null until set, so portrait and landscape bounds each need a null check. Being
        // protected, only subclasses can call this constructor.
        this.id = id;
    }
}
