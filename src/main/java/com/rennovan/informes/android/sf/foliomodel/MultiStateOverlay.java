package com.rennovan.informes.android.sf.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data model for a multi-state overlay.
 */
public class MultiStateOverlay extends BindableOverlay {

    /**
     * Information for each state, including the list of child overlays used in the state.
     */
    public static class State {

        public final String id;

        /**
         * Back-reference to the owning overlay, fixed at construction, so a State can reach its
         * parent without a lookup.
         */
        public final MultiStateOverlay parent;

        public final List<Overlay> portraitChildren;

        public final List<Overlay> landscapeChildren;

        //---------------------------------------------------------------------------------------
        //	Construction
        //---------------------------------------------------------------------------------------

        public State(String id, MultiStateOverlay parent) {
            this.id = id;
            this.parent = parent;
            // Both child lists start empty, never null, and are final, so they are filled in
            // place.
            portraitChildren = new ArrayList<Overlay>();
            landscapeChildren = new ArrayList<Overlay>();
        }

        //---------------------------------------------------------------------------------------
        //	Debugging
        //---------------------------------------------------------------------------------------

        @Override
        public String toString() {
            // Returns only the state ID, so logging a State does not dump its children.
            return id;
        }
    }

    /**
     * NONE is the default for swipeBehavior.
     */
    public enum SwipeBehavior {
        NONE,
        VERTICAL,
        VERTICAL_REVERSE,
        HORIZONTAL,
        HORIZONTAL_REVERSE
    }

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The default state
	 */
	public State defaultState;

	/**
	 * Specifies whether to allow the state to be changed by swiping on the overlay
	 */
	public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;

	/**
	 * When true, don't display the overlay until it is triggered.
	 */
	public boolean hiddenUntilTriggered = false;

	/**
	 * If swiping changes states, allow swiping "forever" in either direction by allowing the states to cycle.
	 */
	public boolean circularViewEnabled = false;

	/**
	 * The crossfade length in milliseconds for state transitions (0 for no transition)
	 */
	public int stateTransitionDuration = 500;

    /**
     * The document-defined states of the overlay. Maps state ID strings to State instances.
     */
    public final Map<String, State> states = new LinkedHashMap<String, State>();
	
    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public MultiStateOverlay(String id) {
        // states keeps insertion order because it is a LinkedHashMap, and defaultState stays null
        // until assigned. stateTransitionDuration defaults to 500 ms, so no crossfade needs an
        // explicit 0.
        super(id);
    }
}
