/*
 * Exposes System.currentTimeMillis through an injectable singleton instead of a static call.
 */
package com.rennovan.informes.android.sf.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils
{

    /** Default constructor injected by Dagger. */
    @Inject
    public TimeUtils()
    {
    }

    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

}
