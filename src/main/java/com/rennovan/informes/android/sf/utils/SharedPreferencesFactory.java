/*
 * Opens named SharedPreferences through the application context held by MainApplication, as an
 * injectable singleton, so callers need no Context of their own.
 */
package com.rennovan.informes.android.sf.utils;

import android.content.SharedPreferences;

import com.rennovan.informes.android.sf.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory {

    @Inject
    public SharedPreferencesFactory()
    {

    }

    public SharedPreferences getSharedPreferences (final String name, final int mode)
    {
        return MainApplication.getAppContext().getSharedPreferences(name,mode);
    }
}
