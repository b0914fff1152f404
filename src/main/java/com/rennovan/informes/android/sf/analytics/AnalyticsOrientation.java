/*
 * Lists device orientations with their analytics labels and tells whether one is upside down.
 */
package com.rennovan.informes.android.sf.analytics;

/**
 * Enum describing the possible orientations of the device
 */
public enum AnalyticsOrientation {
    
    PORTRAIT("Portrait"),
    PORTRAIT_FLIPPED("PortraitFlipped"),
    LANDSCAPE("Landscape"),
    LANDSCAPE_FLIPPED("LandscapeFlipped"),
    /**
     * OTHER's label is null, so toString returns null for it.
     */
    OTHER(null);

    AnalyticsOrientation(String orientationName) {
        this._orientation = orientationName;        
    }    
    
    @Override
    public String toString() {
        return _orientation;
    }
    
    String _orientation;

    public boolean isFlipped() {
        return (this == AnalyticsOrientation.PORTRAIT_FLIPPED ||
               this == AnalyticsOrientation.LANDSCAPE_FLIPPED);
    }
}
