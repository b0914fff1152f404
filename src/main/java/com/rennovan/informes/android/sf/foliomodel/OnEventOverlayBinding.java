package com.rennovan.informes.android.sf.foliomodel;

/**
 * Class for the various "On*" overlay bindings, using the "type" property to control which enumeration to use.
 */
public class OnEventOverlayBinding implements IOverlayBinding, IOverlayActionContainer {

    //---------------------------------------------------------------------------------------
    //	Enums
    //---------------------------------------------------------------------------------------

    public enum Type {
        CLICK("click"),
        DOUBLECLICK("doubleclick"),
        ENTERVIEW("enterview");

        private String _name;

        Type(String name) { _name = name; }

        @Override public String toString() { return _name; }

        /**
         * Matching ignores case, so "Click" and "CLICK" both map to CLICK. Null or unknown names
         * throw IllegalArgumentException.
         */
        public static Type fromString(String eventType) {
            if (eventType != null) {
                for (Type value : values()) {
                    if (eventType.equalsIgnoreCase(value.toString())) {
                        return value;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown event type value");
        }
    }

    //---------------------------------------------------------------------------------------
    //	Data
    //---------------------------------------------------------------------------------------

    public Type type;

    /**
     * The ID of the overlay that this binding refers to.
     */
    public String			target;

    /**
     * The action (or action group) triggered by the declared interaction.
     */
    public BaseOverlayAction action;

    //---------------------------------------------------------------------------------------
    //	Construction
    //---------------------------------------------------------------------------------------

    public OnEventOverlayBinding(Type type) {
        // Only type is set here; target and action stay null until assigned. action may be a
        // single OverlayAction or an OverlayActionGroup, since both extend BaseOverlayAction.
        this.type = type;
    }
}
