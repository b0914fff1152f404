package com.rennovan.informes.android.sf.analytics;

import com.rennovan.informes.android.sf.analytics.overlays.monitors.OverlayStopMonitor;
import com.rennovan.informes.android.sf.analytics.overlays.monitors.VideoOverlayMonitor;
import com.rennovan.informes.android.sf.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows overlays from their start event to their stop for the tracker it is initialized with.
 * An overlay's stop goes out as its start event turned into a stop (same name, type, indexes and
 * engagement), and video events carry the engagement of their video's start.
 */
@Singleton
public class AnalyticsOverlayTrackingMonitor {

    private OverlayStopMonitor _overlayStopMonitor;
    private VideoOverlayMonitor _videoOverlayMonitor;

    @Inject
    public AnalyticsOverlayTrackingMonitor() {
        _overlayStopMonitor = null;
        _videoOverlayMonitor = null;
    }

    /**
     * Only the first call takes effect. The handler receives the stop events built from cached
     * starts.
     */
    public void initWithHandler(Signal.Handler<TrackEvent> handler) {
        if (_overlayStopMonitor == null) {
            _overlayStopMonitor = new OverlayStopMonitor(handler);
            _videoOverlayMonitor = new VideoOverlayMonitor(handler);
        }
    }

    /**
     * Returns whether the event goes out as it is. A stop of a monitored overlay does not: the
     * stop built from its start is dispatched to the handler instead, and that one goes out. A
     * stop of an overlay that was never started goes nowhere.
     */
    public boolean shouldTrack(TrackEvent event) {
        if (_overlayStopMonitor == null) {
            return true;
        }

        switch (event.eventTypes.get(0)) {
            case FOLIO_OVERLAY_START:
                _overlayStopMonitor.monitorOverlayStarted(event);
                return true;
            case FOLIO_OVERLAY_STOP:
                if (_overlayStopMonitor.shouldSendOverlayStop(event.overlayName)) {
                    return true;
                }
                _overlayStopMonitor.monitorOverlayStopped(event);
                return false;
            case FOLIO_VIDEO_START:
                _videoOverlayMonitor.monitorOverlayStarted(event);
                return true;
            case FOLIO_VIDEO_PAUSE:
            case FOLIO_VIDEO_RESUME:
            case FOLIO_VIDEO_STOP:
                _videoOverlayMonitor.updateEventFromStart(event);
                return true;
            default:
                return true;
        }
    }

    /**
     * The app is closing: every overlay still started gets its stop, built on the close event.
     */
    public void monitorAppClosed(TrackEvent closeEvent) {
        if (_overlayStopMonitor != null) {
            _overlayStopMonitor.dispatchOverlayStoppedEvents(closeEvent);
        }
    }
}
