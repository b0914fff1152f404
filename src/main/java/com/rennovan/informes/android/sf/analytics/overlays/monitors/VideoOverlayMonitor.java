/*
 * Extends the stop monitor with video-specific use of the cached start events, keyed by overlay
 * name. updateEventFromStart gives an incoming video event the engagement type recorded when that
 * video started. getMilestoneVideoEvent reuses the cached start event for a milestone by rewriting
 * its event types in place. The cached event stays in the map, so a later stop dispatch picks up
 * that same mutated object.
 */
package com.rennovan.informes.android.sf.analytics.overlays.monitors;

import com.rennovan.informes.android.sf.analytics.AnalyticsEventHelper;
import com.rennovan.informes.android.sf.analytics.TrackEvent;
import com.rennovan.informes.android.sf.analytics.TrackEventType;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.signal.Signal;

/**
 * VideoOverlayMonitor monitors the play of video.
 */
public class VideoOverlayMonitor extends OverlayStopMonitor {
    public VideoOverlayMonitor(final Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    public TrackEvent updateEventFromStart(final TrackEvent event) {
        // Non-video events, or videos with no recorded start, are returned unchanged.
        if (event.overlayType == OverlayType.VIDEO && _overlayStartEvents.containsKey(event.overlayName)) {
            event.engagementType = _overlayStartEvents.get(event.overlayName).engagementType;
        }
        return event;
    }


    /**
     * Returns null, after logging, when no start event is cached for id.
     */
    public TrackEvent getMilestoneVideoEvent(final String id, final TrackEventType trackEventType) {
        final TrackEvent event;
        if (_overlayStartEvents.containsKey(id) == false) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", id);
            event = null;
        }
        else {
            event = _overlayStartEvents.get(id);
            // Afterwards the cached object holds only the milestone type, so callers share and
            // mutate the map's entry.
            event.eventTypes.clear();
            event.eventTypes.add(trackEventType);
            // The event is passed as both target and source, so network and orientation are
            // refreshed from its own values.
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(event, event);
        }
        return event;
    }

}
