package com.rennovan.informes.android.sf.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single instance, so one receiver and one cached state are shared across all activities.
 */
@Singleton
public class NetworkUtils {

    private boolean _isConnected = false;
    private NetworkInfo _networkInfo = null;
    /**
     * The same receiver object is registered and unregistered against each activity's context.
     */
    private ConnectivityBroadcastReceiver _receiver = new ConnectivityBroadcastReceiver();

    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils( SignalFactory signalFactory, ConnectivityManager connectivityManager, Application application ) {
        // Monitoring follows the resumed activity: the receiver is added on resume and removed on
        // pause. Changes while no activity is resumed are picked up by the refresh on the next
        // resume.
        application.registerActivityLifecycleCallbacks( new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {

            }

            @Override
            public void onActivityStarted( Activity activity ) {

            }

            @Override
            public void onActivityResumed( Activity activity ) {
                monitorNetworkState( activity );
            }

            @Override
            public void onActivityPaused( Activity activity ) {
                stopMonitoringNetworkState( activity );
            }

            @Override
            public void onActivityStopped( Activity activity ) {

            }

            @Override
            public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {

            }

            @Override
            public void onActivityDestroyed( Activity activity ) {

            }
        });

        _networkChangedSignal = signalFactory.createSignal();
    }


    /**
     * Adds a broadcast receiver for monitoring network connectivity status.
     * @param context App context to monitor the network.
     */
    public void monitorNetworkState( Context context ) {
        IntentFilter filters = new IntentFilter( android.net.ConnectivityManager.CONNECTIVITY_ACTION );
        // Refreshes the state immediately, so callers see current values without waiting for a
        // broadcast.
        context.registerReceiver( _receiver, filters );
        updateNetworkInfo();
    }

    /**
     * Remove broadcast receiver for network connectivity status changes.
     * @param context App context.
     */
    public void stopMonitoringNetworkState( Context context ) {
        // Throws IllegalArgumentException if the receiver is not registered on this context.
        context.unregisterReceiver( _receiver );
    }

    /**
     * Updates the current network info.
     */
    public void updateNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager)MainApplication.getAppContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = connManager.getActiveNetworkInfo();
        updateNetworkInfo( info );
    }

    /**
     * Synchronized so that isOnline() and getNetworkInfo() always read a matching pair.
     */
    synchronized void updateNetworkInfo( NetworkInfo networkInfo ) {

        // The comparison is by reference. A new NetworkInfo object counts as a change even if it
        // describes the same network, so listeners can get repeated dispatches.
        boolean connectedChanged = false;
        //First, check if the network info object changed.
        if (_networkInfo != networkInfo) {
            //If the network changed, update the network, and connection state.
            connectedChanged = true;
            _networkInfo = networkInfo;
            _isConnected = (_networkInfo != null && _networkInfo.isConnected());
        } else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
            //If there is a change in the connected state but not to the network object, update the connection state.
            connectedChanged = true;
            _isConnected = _networkInfo.isConnected();
        }

        if( connectedChanged ) {
            // The network is null once it is lost, and listeners then receive null. The dispatch
            // runs while this object's lock is held.
            NetworkInfo dispatch = _networkInfo;
            _networkChangedSignal.dispatch( dispatch );
        }
    }

    /**
     * Online.
     *
     * @return True if online, false if offline.
     */
    public synchronized boolean isOnline() {
        // The cached value from the last update, not a live query.
        return _isConnected;
    }

    /**
     * Gets the current network information.
     * @return The current network information.
     */
    public synchronized NetworkInfo getNetworkInfo() {
        return _networkInfo;
    }

    /**
     * Signal updated when monitoring network changes.
     * @return Signal.
     */
    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }


}
