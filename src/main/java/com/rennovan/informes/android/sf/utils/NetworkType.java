/*
 * Maps an Android NetworkInfo onto three coarse categories. Each category carries a lowercase
 * string, and toString returns that string instead of the constant name. getNetworkType is the
 * single entry point and reads only the connection type.
 */
package com.rennovan.informes.android.sf.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {

    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    String _jsName;

    NetworkType( String jsName ) {
        _jsName = jsName;
    }

    @Override
    public String toString() {
        return _jsName;
    }

    public static NetworkType getNetworkType( NetworkInfo networkInfo ) {
        NetworkType returnType = UNKNOWN;
        // A null argument yields UNKNOWN rather than throwing.
        if( networkInfo == null ) {
            returnType = UNKNOWN;
        } else {
            switch( networkInfo.getType() ) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    returnType = MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX is grouped with Wi-Fi, so it reports as wifi.
                case ConnectivityManager.TYPE_WIMAX:
                    returnType = WIFI;
                    break;
                // Every other connection type falls back to UNKNOWN.
                default:
                    returnType = UNKNOWN;
                    break;
            }
        }
        return returnType;
    }
}
