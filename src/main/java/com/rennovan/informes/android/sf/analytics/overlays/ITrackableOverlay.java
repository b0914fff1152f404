/*
 * Contract for overlays that expose the OverlayTracker reporting their analytics events.
 */
package com.rennovan.informes.android.sf.analytics.overlays;

public interface ITrackableOverlay {
    OverlayTracker getTracker();
}
