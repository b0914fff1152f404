package com.rennovan.informes.android.sf.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.model.Orientation;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the installed application: identifiers, versions, orientation,
 * display size and memory.
 */
@Singleton
public class DeviceUtils
{
    private static final String DEVICE_PREFS = "DevicePrefs";
    private static final String DEVICE_ID_KEY = "deviceId";

    private final Context _context;
    private final SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public DeviceUtils(Context context, SharedPreferencesFactory sharedPreferencesFactory)
    {
        _context = context;
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    /**
     * The application's package name.
     */
    public String getApplicationId()
    {
        return _context.getPackageName();
    }

    /**
     * The version the application is published under (its version name).
     */
    public String getMarketingVersion()
    {
        return getVersionName();
    }

    /**
     * The version shown to the user, or "" when the package has none. Never null.
     */
    public String getClientVersion()
    {
        return getVersionName();
    }

    /**
     * The device's Android id, or, where the device has none, an id made once for this install.
     */
    public synchronized String getDeviceId()
    {
        final String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Strings.isNullOrEmpty(androidId))
        {
            return androidId;
        }

        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        if (deviceId == null)
        {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * Manufacturer and model, for example "samsung SM-T810".
     */
    public String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The orientation the screen is in now.
     */
    public Orientation getCurrentOrientation()
    {
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The screen's rotation from the device's natural orientation, as a Surface.ROTATION_ value.
     */
    public int getCurrentRotation()
    {
        final WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * The device's natural orientation (the one of rotation 0): landscape when a quarter-turned
     * screen is in portrait, or an unturned one in landscape.
     */
    public Orientation getDefaultOrientation()
    {
        final int rotation = getCurrentRotation();
        final boolean quarterTurned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        final boolean landscapeNow = getCurrentOrientation() == Orientation.LANDSCAPE;
        return quarterTurned != landscapeNow ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The heap the application may use, in megabytes.
     */
    public int getMaxMemory()
    {
        final ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    /**
     * The display's size held in portrait: the narrow side is the width.
     */
    public Dimension getPortraitDisplaySpace()
    {
        final DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return new Dimension(Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The display's size held in landscape: the wide side is the width.
     */
    public Dimension getLandscapeDisplaySpace()
    {
        final DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return new Dimension(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Locks the activity to the one orientation allowed, or lets it follow the device when both
     * are.
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations supportedOrientations)
    {
        final int requestedOrientation;
        if (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        else if (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        else
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    private String getVersionName()
    {
        try
        {
            return Strings.nullToEmpty(_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.UTILS, e);
            return "";
        }
    }
}
