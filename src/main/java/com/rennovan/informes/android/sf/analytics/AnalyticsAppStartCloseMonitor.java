/*
 * Turns a stream of per-activity start and stop events into app-level start, install and close
 * events sent to one handler. initWithHandler must run first; until then both monitor methods do
 * nothing. A list of started activity names and a startup flag are shared between the two monitor
 * methods: the first start after init, or after a close, fires APP_START. Each stop of the last
 * recorded activity fires APP_CLOSE, unless that stop comes from a configuration change.
 */
package com.rennovan.informes.android.sf.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to dispatch app start and close events outside of the main app start and close
 * tracking function calls.
 *
 */
@Singleton
public class AnalyticsAppStartCloseMonitor {

    public static final String APP_INSTALLED_PREFERENCES_KEY = "appInstalled";

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * Class names of activities started and not yet stopped; a name can appear more than once, and
     * each stop removes one copy.
     */
    private List<String> _startedActivities;
    /**
     * True when the next recorded start should fire APP_START; set by init and again after each
     * APP_CLOSE.
     */
    private boolean _dispatchedStartupEvent;

    private Signal.Handler<TrackEvent> _handler;

    @Inject
    public AnalyticsAppStartCloseMonitor() {
        _handler = null;
    }

    /**
     * Only the first handler is kept, so the list and flag are reset just once; later calls change
     * nothing.
     */
    public void initWithHandler(Signal.Handler<TrackEvent> handler) {
        if (_handler == null) {
            _handler = handler;
            _startedActivities = new LinkedList<String>();
            _dispatchedStartupEvent = true;
        }
    }

    public void monitorActivityStarted(TrackEvent event) {
        if (_handler != null) {
            _startedActivities.add(event.activityClassName);
            if (_dispatchedStartupEvent) {
                TrackEvent startEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);
                _handler.onDispatch(startEvent);
                // Fresh install means the stored flag is unset; once persisted, later startups
                // send APP_START alone.
                if (isFreshInstall()) {
                    TrackEvent installEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
                    _handler.onDispatch(installEvent);
                    persistInstalledFlag();
                }
                _dispatchedStartupEvent = false;
            }
        }
    }

    private boolean isFreshInstall() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        return !prefs.getBoolean(APP_INSTALLED_PREFERENCES_KEY, false);
    }

    private void persistInstalledFlag() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(APP_INSTALLED_PREFERENCES_KEY, true);
        editor.apply();
    }

    public void monitorActivityStopped(TrackEvent event) {
        if (_handler != null) {
            // Stops for names never recorded, such as activities started before init, return false
            // here and are ignored.
            if (_startedActivities.remove(event.activityClassName)) {
                // If a rotation stop empties the list, no close fires and the flag stays false, so
                // the recreated activity's start sends no second APP_START.
                if (!event.isChangingConfigurations
                        && _startedActivities.size() == 0) {
                    TrackEvent stopEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
                    _handler.onDispatch(stopEvent);
                    _dispatchedStartupEvent = true;
                }
            }
        }
    }
}
