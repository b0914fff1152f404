package com.rennovan.informes.android.sf.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ConfigurationUtils
{
    /**
     * A development build is one installed as debuggable.
     */
    public static boolean isDevelopmentBuild(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
