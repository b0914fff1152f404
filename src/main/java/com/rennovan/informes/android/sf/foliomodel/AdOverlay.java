package com.rennovan.informes.android.sf.foliomodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Data model for an "ad" overlay, which defines where ads are displayed in the app.
 */
public class AdOverlay extends Overlay {

    /**
     * provider defaults to the empty string, so an overlay given no provider never equals this
     * constant.
     */
    public final static String MEDIALETS_PROVIDER = "medialets";

    //---------------------------------------------------------------------------------------
    //	Overlay parameters
    //---------------------------------------------------------------------------------------

    /**
     * The advertising content provider.
     */
    public String provider = "";

    /**
     * The ad server slot name.
     */
    public String slotName = "";

    /**
     * The keywords from header.
     */
    public Set<String> keywords = new LinkedHashSet<String>();

    /**
     * The blocking keywords from header.
     */
    public Set<String> blockingKeywords = new LinkedHashSet<String>();

    /**
     * Other Key Values used to pass values back to the ad client for use in determining content to display.
     */
    public Map<String, String> keyValues = new LinkedHashMap<String, String>();

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    public AdOverlay(String id) {
        // Strings start empty and collections start empty, never null. The Linked collections keep
        // insertion order and drop duplicate keywords. A repeated key in keyValues overwrites the
        // earlier value in place.
        super(id);
    }

}
