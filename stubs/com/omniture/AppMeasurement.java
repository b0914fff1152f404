package com.omniture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's measurement object (AppMeasurement), which no package registry
 * serves. The tracker fills its variables for one call and calls track(); the stand-in records the
 * call and sends nothing anywhere. Tests read the recorded calls.
 */
public class AppMeasurement {
    public String account;
    public String trackingServer;
    public String charSet;
    public String currencyCode;
    public String visitorID;
    public String pageName;
    public String events;
    public String products;
    public final Map<String, Object> contextData = new HashMap<String, Object>();

    private static final List<AppMeasurement> _trackedCalls = new ArrayList<AppMeasurement>();

    public void track() {
        synchronized (_trackedCalls) {
            _trackedCalls.add(this);
        }
    }

    /**
     * The calls tracked so far, oldest first.
     */
    public static List<AppMeasurement> getTrackedCalls() {
        synchronized (_trackedCalls) {
            return new ArrayList<AppMeasurement>(_trackedCalls);
        }
    }
}
