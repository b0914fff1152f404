package com.adobe.dps.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the maker's viewer SDK service, which no package registry serves: a plain Service
 * whose binder offers nothing. The app only names both classes among its injection targets.
 */
public class ViewerSdkService extends Service {

    public class SdkBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SdkBinder();
    }
}
