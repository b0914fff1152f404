/*
 * Builds a new OverScroller for each Context passed in; the factory itself is injected as a
 * singleton.
 */
package com.rennovan.informes.android.sf.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory 
{
    @Inject
    public ScrollerFactory() {}
    
    public OverScroller createOverScroller(Context context) {
        return new OverScroller(context);
    }
}
