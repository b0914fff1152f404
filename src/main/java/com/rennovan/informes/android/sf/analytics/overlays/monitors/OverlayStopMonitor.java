package com.rennovan.informes.android.sf.analytics.overlays.monitors;

import com.rennovan.informes.android.sf.analytics.AnalyticsEventHelper;
import com.rennovan.informes.android.sf.analytics.EngagementType;
import com.rennovan.informes.android.sf.analytics.TrackEvent;
import com.rennovan.informes.android.sf.analytics.TrackEventType;
import com.rennovan.informes.android.sf.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitor the play of an overlay with stop event.
 */
public class OverlayStopMonitor {
	/**
	 * Keyed by overlay name. Holds the first start event of each overlay until it is turned into
	 * that overlay's stop event.
	 */
	protected Map<String, TrackEvent> _overlayStartEvents;
	private Signal.Handler<TrackEvent> _handler;
	private String _currentOverlayBeingStopped;

	public OverlayStopMonitor(final Signal.Handler<TrackEvent> handler) {
		_handler = handler;
		_overlayStartEvents = new HashMap<String, TrackEvent>();
	}

	public boolean isOverlayMonitored(final String overlayId) {
		return _overlayStartEvents.containsKey(overlayId);
	}

	/**
	 * Used to decide if the stop event for the current overlay has to be sent (meaning that it currently being stopped)
	 * @param overlayId The id of the overlay
	 * @return true if overlayId is the overlay currently being stopped, false otherwise
	 */
	public boolean shouldSendOverlayStop(final String overlayId) {
		return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayId);
	}

	/**
	 * Dispatch all the available overlay started events in _overlayStartEvents using
	 * the provided stop event.
	 *
	 * @param sourceEvent The stop event to use
	 */
	public void dispatchOverlayStoppedEvents(final TrackEvent sourceEvent) {
		// Copy the keys first, because dispatching removes entries and iterating the live key set
		// would throw ConcurrentModificationException.
		final String[] overlayIdSnapshot = _overlayStartEvents.keySet().toArray(new String[0]);
		for (final String overlayId: overlayIdSnapshot) {
			dispatchOverlayStoppedEvent(overlayId, sourceEvent);
		}
	}

	public void monitorOverlayStarted(final TrackEvent event) {
		// Later starts for an overlay that is already monitored are ignored, so the cached event
		// keeps the first start's data.
		if (isOverlayMonitored(event.overlayName) == false) {
			_overlayStartEvents.put(event.overlayName, event);
		}
	}

	public void monitorOverlayStopped(final TrackEvent event) {
		// Stop events for overlays with no monitored start are dropped.
		if (isOverlayMonitored(event.overlayName)) {
			dispatchOverlayStoppedEvent(event.overlayName, event);
		}
	}

	/**
	 * Dispatch the overlay stopped event for the overlay
	 * @param overlayId The id of the overlay
	 * @param event The base event stop to use
	 */
	private void dispatchOverlayStoppedEvent(final String overlayId, final TrackEvent event) {
		final TrackEvent startEvent = _overlayStartEvents.get(overlayId);
		if (startEvent != null) {
			// The cached start event is reused as the stop event, so it keeps the start's name,
			// type, indexes and engagement type.
			startEvent.eventTypes.clear();
			startEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
			AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startEvent, event);

			// Removed before the handler runs, so a callback sees the overlay as no longer
			// monitored.
			_overlayStartEvents.remove(overlayId);

			// Set only while the handler runs, so shouldSendOverlayStop is true only during this
			// dispatch.
			_currentOverlayBeingStopped = overlayId;
			_handler.onDispatch(startEvent);
			_currentOverlayBeingStopped = null;
		}
	}

	/**
	 * Get the engagement type of the start overlay event of this main (outer, triggering) overlay
	 * @param overlayId The id of the main overlay
	 * @return The engagement type of main overlay start event, or null if not found
	 */
	public EngagementType getEngagementTypeOfTriggeringOverlay(final String overlayId) {
		final TrackEvent startEvent = _overlayStartEvents.get(overlayId);
		return startEvent != null ? startEvent.engagementType : null;
	}
}
