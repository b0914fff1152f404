/*
 * Describes a swipe-driven behavior as a trigger (Type), a response (Handler) and a reverse flag.
 * Both nested enums store a token per constant, return it from toString, and parse it back with an
 * exact, case-sensitive match that throws IllegalArgumentException for null or unknown text.
 */
package com.rennovan.informes.android.sf.foliomodel;

/**
 * Class for describing overlay touch events, such as swipe up/down and swipe left/right.
 */
public class OverlayEvent {

    //---------------------------------------------------------------------------------------
    //	Constants
    //---------------------------------------------------------------------------------------

    public enum Type {

        // Swipe events
        VERTICAL_SWIPE("verticalSwipe"),
        HORIZONTAL_SWIPE("horizontalSwipe");

        private String _name;

        Type(String name) { _name = name; }

        @Override public String toString() { return _name; }

        /**
         * Tokens are camelCase, so "horizontalSwipe" gives HORIZONTAL_SWIPE while
         * "horizontalswipe" throws.
         */
        public static Type fromString(String status) {
            if (status != null) {
                for (Type value : values()) {
                    if (status.equals(value.toString())) {
                        return value;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container event type");
        }
    }

    public enum Handler {
        SCROLL("scroll"),
        CHANGE_STATE("changeState");

        private String _name;

        Handler(String name) { _name = name; }

        @Override public String toString() { return _name; }

        /**
         * "changeState" gives CHANGE_STATE; "changestate" or null throws.
         */
        public static Handler fromString(String status) {
            if (status != null) {
                for (Handler value : values()) {
                    if (status.equals(value.toString())) {
                        return value;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container event handler");
        }

    }

    //---------------------------------------------------------------------------------------
    //	Data
    //---------------------------------------------------------------------------------------

    /**
     * The type of event that triggers the behavior.
     */
    public Type type;
    /**
     * type and handler have no defaults and stay null until set.
     */
    public Handler handler;

    /**
     * When true, the event is handled in the reverse direction.
     */
    public boolean reverseDirection = false;

}
