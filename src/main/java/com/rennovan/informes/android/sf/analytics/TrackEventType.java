package com.rennovan.informes.android.sf.analytics;

/**
 * The kinds of analytics events. Each has the name the trackers report (its toString, like the
 * other analytics enums) and a short name for the event context, at most 10 bytes; the activity
 * lifecycle events are not reported themselves and have none.
 */
public enum TrackEventType {
    ACTIVITY_START("Activity Start", null, false),
    ACTIVITY_PAUSE("Activity Pause", null, false),
    ACTIVITY_RESUME("Activity Resume", null, false),
    ACTIVITY_STOP("Activity Stop", null, false),
    ACTIVITY_DESTROYED("Activity Destroyed", null, false),
    APP_START("App Start", "AppStart", false),
    APP_CLOSE("App Close", "AppClose", false),
    APP_INSTALL("App Install", "Install", false),
    APP_URL_CLICK("App URL Click", "URLClick", false),
    FOLIO_CONTENT_VIEW("Content View", "View", true),
    FOLIO_AD_VIEW("Ad View", "AdView", true),
    FOLIO_EDIT_VIEW("Edit View", "EditView", true),
    FOLIO_PURCHASE_START("Purchase Start", "BuyStart", true),
    FOLIO_PURCHASE_COMPLETE("Purchase Complete", "BuyDone", true),
    FOLIO_DOWNLOAD_START("Download Start", "DLStart", true),
    FOLIO_DOWNLOAD_PAUSE("Download Pause", "DLPause", true),
    FOLIO_DOWNLOAD_RESUME("Download Resume", "DLResume", true),
    FOLIO_DOWNLOAD_CANCEL("Download Cancel", "DLCancel", true),
    FOLIO_DOWNLOAD_COMPLETE("Download Complete", "DLDone", true),
    FOLIO_DOWNLOAD_FAIL("Download Fail", "DLFail", true),
    FOLIO_DOWNLOAD_RECOVERABLE_ERROR("Download Recoverable Error", "DLError", true),
    FOLIO_OVERLAY_START("Overlay Start", "OvlStart", true),
    FOLIO_OVERLAY_STOP("Overlay Stop", "OvlStop", true),
    FOLIO_VIDEO_START("Video Start", "VidStart", true),
    FOLIO_VIDEO_PAUSE("Video Pause", "VidPause", true),
    FOLIO_VIDEO_RESUME("Video Resume", "VidResume", true),
    FOLIO_VIDEO_STOP("Video Stop", "VidStop", true),
    FOLIO_URL_CLICK("Folio URL Click", "URLClick", true);

    TrackEventType(String eventName, String shortEventName, boolean isFolioRelated) {
        _eventName = eventName;
        _shortEventName = shortEventName;
        _isFolioRelated = isFolioRelated;
    }

    @Override
    public String toString() {
        return _eventName;
    }

    public String getShortEventName() {
        return _shortEventName;
    }

    /**
     * Folio events carry the current folio's fields and its orientation.
     */
    public static boolean isFolioRelatedEvent(TrackEventType eventType) {
        return eventType._isFolioRelated;
    }

    private final String _eventName;
    private final String _shortEventName;
    private final boolean _isFolioRelated;
}
