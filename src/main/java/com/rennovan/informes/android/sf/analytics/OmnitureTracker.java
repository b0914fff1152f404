/*
 * Each TrackEvent is routed by its first event type: activity starts and stops go to the app
 * start/close monitor, an app close first lets the overlay monitor hand over its pending stops,
 * and every other event is tracked only if the overlay monitor lets it through. Both monitors
 * share this tracker as their handler, so the events they build come back in through onDispatch.
 * track copies the event's fields into one fresh AppMeasurement and sends it, leaving out context
 * values that are null or empty.
 */
package com.rennovan.informes.android.sf.analytics;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.omniture.AppMeasurement;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The default tracker: turns each event TrackerService dispatches into one call of the analytics
 * SDK. It runs on TrackerService's thread. Activity starts and stops only feed the app start/close
 * monitor, which dispatches the app's own start, install and close events back to this tracker;
 * overlay events pass through the overlay monitor first.
 */
@Singleton
public class OmnitureTracker implements Signal.Handler<TrackEvent> {

    /**
     * The app start/close monitor and the overlay monitor are singletons, so their cached starts
     * are shared across every event this tracker receives.
     */
    @Inject
    AnalyticsAppStartCloseMonitor _appStartCloseMonitor;

    @Inject
    AnalyticsOverlayTrackingMonitor _overlayTrackingMonitor;

    @Inject
    public OmnitureTracker() {
    }

    @Override
    public void onDispatch(TrackEvent event) {
        // Both take effect on the first event only.
        _appStartCloseMonitor.initWithHandler(this);
        // Setting this tracker as the handler makes events the monitors build, such as an overlay
        // stop made from its start, arrive here like any other event.
        _overlayTrackingMonitor.initWithHandler(this);

        // Only the event's own type decides the route. A content view that also lists Ad View is
        // routed as a content view, and the constructor guarantees at least one type.
        switch (event.eventTypes.get(0)) {
            case ACTIVITY_START:
                _appStartCloseMonitor.monitorActivityStarted(event);
                break;
            case ACTIVITY_STOP:
                _appStartCloseMonitor.monitorActivityStopped(event);
                break;
            // These lifecycle types have no short event name and are never sent to the SDK.
            case ACTIVITY_PAUSE:
            case ACTIVITY_RESUME:
            case ACTIVITY_DESTROYED:
                break;
            // The overlay stops built on the close event are handed to the handler before the
            // close itself is tracked.
            case APP_CLOSE:
                _overlayTrackingMonitor.monitorAppClosed(event);
                track(event);
                break;
            default:
                // A stop of a monitored overlay returns false here; the monitor dispatches the
                // stop rebuilt from its start instead. A stop of an overlay never started is
                // dropped.
                if (_overlayTrackingMonitor.shouldTrack(event)) {
                    track(event);
                }
                break;
        }
    }

    /**
     * A new AppMeasurement for each event keeps fields set for one event from leaking into the
     * next.
     */
    private void track(TrackEvent event) {
        AppMeasurement measurement = new AppMeasurement();

        measurement.account = event.reportSuiteId;
        measurement.trackingServer = event.trackerServer;
        measurement.charSet = event.charSet;
        measurement.visitorID = event.visitorId;
        measurement.currencyCode = event.currencyCode;
        // A completed purchase is counted in the currency of the price the store showed.
        if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE) && !Strings.isNullOrEmpty(event.formattedPrice)) {
            measurement.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(event.formattedPrice);
        }

        measurement.pageName = AnalyticsEventHelper.getOmniturePageName(event);
        // Event type names come from toString. A content view that is also an ad view gives
        // "Content View,Ad View".
        measurement.events = Joiner.on(',').join(event.eventTypes);
        measurement.products = AnalyticsEventHelper.getProductsString(event);

        putContextData(measurement, "eventContext", AnalyticsEventHelper.getEventContext(event));
        putContextData(measurement, "publicationId", event.publicationId);
        putContextData(measurement, "segmentId", event.segmentId);
        putContextData(measurement, "viewerVersion", event.viewerVersion);
        putContextData(measurement, "applicationVersion", event.applicationVersion);
        putContextData(measurement, "osVersion", event.osVersion);
        putContextData(measurement, "marketplace", event.marketplace);
        putContextData(measurement, "distributionChannel", event.distributionChannel);
        putContextData(measurement, "viewerType", event.viewerType);
        // Enum values are sent by their toString; NetworkStatus does not override it, so ONLINE
        // goes out as "ONLINE".
        putContextData(measurement, "networkStatus", event.networkStatus);
        putContextData(measurement, "orientation", event.orientation);
        putContextData(measurement, "folioFulfillmentId", event.folioFulfillmentId);
        putContextData(measurement, "folioName", event.folioName);
        putContextData(measurement, "stackId", event.stackId);
        putContextData(measurement, "screenId", event.screenId);
        putContextData(measurement, "stackTitle", event.stackTitle);
        putContextData(measurement, "adTitle", event.adTitle);
        putContextData(measurement, "folioLayoutType", event.folioLayoutType);
        putContextData(measurement, "folioSupportedOrientations", event.folioSupportedOrientations);
        putContextData(measurement, "purchaseType", event.purchaseType);
        putContextData(measurement, "productId", event.productId);
        putContextData(measurement, "errorType", event.errorType);
        putContextData(measurement, "downloadState", event.downloadState);
        putContextData(measurement, "overlayName", event.overlayName);
        putContextData(measurement, "overlayType", event.overlayType);
        putContextData(measurement, "engagementType", event.engagementType);
        putContextData(measurement, "triggeringOverlayId", event.triggeringOverlayId);
        putContextData(measurement, "triggeringOverlayType", event.triggeringOverlayType);
        putContextData(measurement, "url", event.url);
        putContextData(measurement, "urlDestination", event.urlDestination);
        // The int video fields would otherwise go out as "0" on every event, because
        // putContextData skips only null or empty text.
        if (event.overlayType == OverlayType.VIDEO) {
            putContextData(measurement, "videoLength", event.videoLength);
            putContextData(measurement, "videoOffset", event.videoOffset);
        }

        measurement.track();
    }

    /**
     * Values the event does not have are left out.
     */
    private static void putContextData(AppMeasurement measurement, String key, Object value) {
        // An int never has empty text, so videoLength 0 is still sent as "0".
        if (value != null && !value.toString().isEmpty()) {
            measurement.contextData.put(key, value.toString());
        }
    }
}
