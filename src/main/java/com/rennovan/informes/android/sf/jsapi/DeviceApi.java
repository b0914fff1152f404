/*
 * Reports device and network facts to the page's JavaScript bridge as the service named by
 * API_NAME. getInitJson builds a one-time snapshot: device id and name, Android release, whether a
 * purchasing service exists, and network state. onActivate subscribes to the network-changed
 * signal of NetworkUtils, so each later change is sent through sendUpdate with only the network
 * fields. The three helpers come in through the constructor and are read by both paths.
 */
package com.rennovan.informes.android.sf.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.NetworkType;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    @Override
    public String getName() {
        return API_NAME;
    }

    @Override
    protected JSONObject getInitJson() {
        // Reset to null on a JSON failure, so a half-filled object is never returned.
        JSONObject results = null;

        try {
            results = new JSONObject();
            JSONObject update = new JSONObject();

            results.put("path", getName());
            update.put(DEVICE_ID_KEY, _deviceUtils.getDeviceId());
            // For example, a device on release 13 reports os as "Android 13".
            update.put(OS_KEY, ANDROID_PREFIX + " " + Build.VERSION.RELEASE);
            update.put(DEVICE_NAME_KEY, _deviceUtils.getDeviceName());
            // True when the factory returns any purchasing service, false when it returns null.
            update.put(IS_PURCHASING_ENABLED_KEY, _purchasingServiceFactory.getPurchasingService() != null);
            update.put(IS_ONLINE_KEY, _networkUtils.isOnline());
            update.put(NETWORK_TYPE_KEY, NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The device id is sent a second time under this key, so both fields always carry the
            // same value.
            update.put(OMNITURE_VISITOR_ID_KEY, _deviceUtils.getDeviceId());

            results.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            results = null;
        }

        return results;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                // A null NetworkInfo counts as offline.
                boolean isConnected = networkInfo != null && networkInfo.isConnected();

                try {
                    // When disconnected, the type is set to UNKNOWN instead of being derived from
                    // the info.
                    update.put(NETWORK_TYPE_KEY, isConnected ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType
                            .UNKNOWN.toString());
                    update.put(IS_ONLINE_KEY, isConnected);
                    json.put("update", update);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

                // Unlike the init JSON, this update has no path key and carries only the network
                // type and the online flag.
                sendUpdate(json);
            }
        };

        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }

    protected static final String ANDROID_PREFIX = "Android";
    protected static final String API_NAME = "deviceService";
    protected static final String DEVICE_ID_KEY = "deviceId";
    protected static final String IS_ONLINE_KEY = "isOnline";
    protected static final String IS_PURCHASING_ENABLED_KEY = "isPurchasingEnabled";
    protected static final String NETWORK_TYPE_KEY = "networkType";
    protected static final String OMNITURE_VISITOR_ID_KEY = "omnitureVisitorId";
    protected static final String OS_KEY = "os";
    protected static final String DEVICE_NAME_KEY = "deviceName";

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;
}
