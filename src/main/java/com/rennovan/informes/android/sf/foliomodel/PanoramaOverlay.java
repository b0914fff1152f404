package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for a panorama overlay, with assets defined for six sides.
 */
public class PanoramaOverlay extends Overlay {

    /**
     * One asset per side. Both asset arrays are sized from this constant, and their slots start
     * null until filled.
     */
    public static final int ASSET_COUNT = 6;

    //---------------------------------------------------------------------------------------
    //	Overlay parameters
    //---------------------------------------------------------------------------------------

    /**
     * Upper rotation limit in degrees
     */
    public float upLimit = 0;

    /**
     * Lower rotation limit in degrees
     */
    public float downLimit = 0;

    /**
     * Left rotation limit in degrees
     */
    public float leftLimit = 0;

    /**
     * Right rotation limit in degrees
     */
    public float rightLimit = 0;

    /**
     * Initial rotation around the x-axis in degrees
     */
    public float rotX = 0;

    /**
     * Initial rotation around the y-axis in degrees
     */
    public float rotY = 0;

    /**
     * The initial field of view in degrees.
     */
    public float initialFieldOfView = 55;

    /**
     * The minimum field of view (i.e. most zoomed in) in degrees.
     */
    public float minFieldOfView = 0;

    /**
     * The maximum field of view (i.e. most zoomed out) in degrees.
     */
    public float maxFieldOfView = 100;

    /**
     * When true, use a rectilinear field of view.
     */
    public boolean useRectilinearFieldOfView = false;

    /**
     * The panorama's portrait-orientation assets, one per side.
     */
    public Asset[] portraitAssets = new Asset[ASSET_COUNT];

    /**
     * The panorama's landscape-orientation assets, one per side.
     */
    public Asset[] landscapeAssets = new Asset[ASSET_COUNT];

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    public PanoramaOverlay(String id) {
        // The field-of-view defaults keep min <= initial <= max (0 <= 55 <= 100 degrees). All four
        // rotation limits and both initial rotations default to 0. Nothing here checks that
        // ordering when values change.
        super(id);
    }
}
