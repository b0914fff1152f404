package com.rennovan.informes.android.sf.content.overlays;

import android.view.MotionEvent;

/**
 * Gives access to the most recently cached down and up motion events.
 */
public interface MotionEventCache {

    /**
     * Cached MotionEvent that gets set for actions down events.
     *
     * @return A MotionEvent that represents the most recent down event on the screen
     */
    MotionEvent retrieveLatestDownEventForConsumption();

    /**
     * Cached MotionEvent that gets set for actions up events.
     *
     * @return A MotionEvent that represents the most recent up event on the screen
     */
    MotionEvent retrieveLatestUpEventForConsumption();
}
