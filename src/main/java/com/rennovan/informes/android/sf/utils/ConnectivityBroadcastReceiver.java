package com.rennovan.informes.android.sf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.rennovan.informes.android.sf.MainApplication;

import javax.inject.Inject;

/**
 * Receives connectivity changes while NetworkUtils monitors them and hands the active network to
 * NetworkUtils.
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver
{
    @Inject NetworkUtils _networkUtils;
    @Inject ConnectivityManager _connectivityManager;

    /**
     * NetworkUtils builds its receiver while it is itself being built, so the receiver is
     * injected on its first broadcast rather than here.
     */
    public ConnectivityBroadcastReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (_networkUtils == null)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
        // The broadcast's own network may not be the one in use (a lost Wi-Fi with mobile data
        // taking over), so the active network is read instead.
        _networkUtils.updateNetworkInfo(_connectivityManager.getActiveNetworkInfo());
    }
}
