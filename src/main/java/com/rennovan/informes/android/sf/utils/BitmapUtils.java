package com.rennovan.informes.android.sf.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils
{
    /** Bitmaps are decoded as ARGB_8888: four bytes a pixel. */
    private static final int BYTES_PER_PIXEL = 4;

    @Inject
    public BitmapUtils()
    {
    }

    /**
     * The memory a decoded bitmap of the given size takes.
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height)
    {
        return width * height * BYTES_PER_PIXEL;
    }
}
