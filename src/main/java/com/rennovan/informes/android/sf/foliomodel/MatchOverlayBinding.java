package com.rennovan.informes.android.sf.foliomodel;

/**
 * Class for the "match" overlay binding, which allows one overlay to be changed based on the
 * attribute of another overlay.
 */
public class MatchOverlayBinding implements IOverlayBinding {

    //---------------------------------------------------------------------------------------
    //	Constants
    //---------------------------------------------------------------------------------------

    // Attribute names and values
    public static final String STATE_ATTRIBUTE = "state";
    /**
     * Besides state, a binding can match or set the selected and enabled attributes. All six
     * member fields start null.
     */
    public static final String SELECTED_ATTRIBUTE = "selected";
    public static final String ENABLED_ATTRIBUTE = "enabled";
    /**
     * Boolean attribute values are carried as these lowercase strings, because every binding field
     * is a String.
     */
    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    //---------------------------------------------------------------------------------------
    //	Member data
    //---------------------------------------------------------------------------------------

    /**
     * The ID of the overlay that this binding refers to.
     */
    public String	target;

    /**
     * Change this overlay's state based on this overlay's value.
     */
    public String	attributeToMatch;

    /**
     * Change this overlay's state based on this value.
     */
    public String	valueToMatch;

    /**
     * If the binding's value matches the overlay's attribute, change this overlays attribute to this value
     */
    public String	attributeToSet;

    /**
     * Change this overlay's state to this value if the binding's value matches the overlay's value
     */
    public String	valueToSetIfMatch;

    /**
     * Change this overlay's state to this value if the binding's value doesn't match the overlay's value
     */
    public String	valueToSetIfNoMatch;

}
