package com.rennovan.informes.android.sf.analytics;

import android.app.Activity;

import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;

import java.util.ArrayList;
import java.util.List;

/**
 * One analytics event as TrackerService builds it and the trackers read it. The first event type
 * is the event's own; more may follow (a content view is also an ad or edit view). Fields the
 * event's kind does not use stay null.
 */
public class TrackEvent {
    public final List<TrackEventType> eventTypes = new ArrayList<TrackEventType>();

    // Activity lifecycle
    public Activity activity;
    public String activityClassName;
    public boolean isChangingConfigurations;

    // Viewer properties, the same for every event
    public String publicationId;
    public String segmentId;
    public String visitorId;
    public String viewerVersion;
    public String applicationVersion;
    public String osVersion;
    public AnalyticsMarketPlace marketplace;
    public AnalyticsMarketPlace distributionChannel;
    public ViewerType viewerType;
    public String currencyCode;
    public String charSet;
    public String reportSuiteId;
    public String trackerServer;
    public NetworkStatus networkStatus;
    public AnalyticsOrientation orientation;

    // Folio
    public String folioFulfillmentId;
    public String folioName;
    public String stackId;
    public String screenId;
    public String contentTitle;
    public String stackTitle;
    public String adTitle;
    public LayoutType folioLayoutType;
    public SupportedOrientations folioSupportedOrientations;

    // Purchase
    public PurchaseType purchaseType;
    public String productId;
    public String formattedPrice;
    public int units = 1;

    // Download
    public AnalyticsFolioDownloadErrorType errorType;
    public AnalyticsFolioDownloadPathingState downloadState;

    // Overlay and video
    public String overlayName;
    public OverlayType overlayType;
    public EngagementType engagementType;
    public String triggeringOverlayId;
    public OverlayType triggeringOverlayType;
    public int videoLength;
    public int videoOffset;

    // URL click
    public String url;
    public UrlDestination urlDestination;

    public TrackEvent(TrackEventType eventType) {
        eventTypes.add(eventType);
    }

    /**
     * The name of the event's own type.
     */
    public String getName() {
        return eventTypes.get(0).toString();
    }

    /**
     * A new event of the given type with the source's viewer properties, network status and
     * orientation, and nothing else.
     */
    public static TrackEvent duplicateEventWithBasicProperties(TrackEvent source, TrackEventType eventType) {
        TrackEvent event = new TrackEvent(eventType);
        event.publicationId = source.publicationId;
        event.segmentId = source.segmentId;
        event.visitorId = source.visitorId;
        event.viewerVersion = source.viewerVersion;
        event.applicationVersion = source.applicationVersion;
        event.osVersion = source.osVersion;
        event.marketplace = source.marketplace;
        event.distributionChannel = source.distributionChannel;
        event.viewerType = source.viewerType;
        event.currencyCode = source.currencyCode;
        event.charSet = source.charSet;
        event.reportSuiteId = source.reportSuiteId;
        event.trackerServer = source.trackerServer;
        event.networkStatus = source.networkStatus;
        event.orientation = source.orientation;
        return event;
    }
}
