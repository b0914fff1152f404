/*
 * Holds a list of actions under a sequence or parallel type. Because the list element type is
 * BaseOverlayAction, groups and single actions mix in one list. The nested Type enum stores a
 * lowercase token per constant and parses it back with an exact match.
 */
package com.rennovan.informes.android.sf.foliomodel;

import java.util.List;

/**
 * Used to chain multiple overlay actions together. It supports hierarchies of overlay action groups of arbitrary depth.
 */
public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {

    //---------------------------------------------------------------------------------------
    //	Enums
    //---------------------------------------------------------------------------------------

    public enum Type {
        SEQUENCE("sequence"),
        PARALLEL("parallel");

        private String _name;

        Type(String name) { _name = name; }

        @Override public String toString() { return _name; }

        /**
         * equals is case-sensitive, so "sequence" gives SEQUENCE but "Sequence" throws; null also
         * throws instead of returning null.
         */
        public static Type fromString(String status) {
            if (status != null) {
                for (Type value : values()) {
                    if (status.equals(value.toString())) {
                        return value;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown group type");
        }

    }

    //---------------------------------------------------------------------------------------
    //	Data
    //---------------------------------------------------------------------------------------

    public Type type;

    /**
     * The constructor does not create this list, so it stays null until a caller assigns it.
     */
    public List<BaseOverlayAction> actions;

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    public OverlayActionGroup(Type type) {
        // loopCount keeps the inherited default of 1.
        this.type = type;
    }
}
