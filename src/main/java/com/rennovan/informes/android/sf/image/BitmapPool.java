package com.rennovan.informes.android.sf.image;

import android.graphics.Bitmap;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The bitmaps the PDF engine renders pages into (ARApp.getBitmapPool()). A render takes the pooled
 * bitmap of its size, or a new one. The renderer copies it
 * (BitmapFactory.copyAndCreateRefCountedPdfBitmap) before the engine renders again, so one bitmap
 * a size serves every page of that size. A new document brings its own sizes, so then only the
 * bitmap of the latest render stays.
 */
@Singleton
public class BitmapPool
{
    /**
     * Pooled bitmaps by size, in access order: the most recently used comes last.
     */
    private final LinkedHashMap<Long, Bitmap> _bitmaps = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);

    @Inject
    public BitmapPool()
    {
    }

    /**
     * Returns the pooled bitmap of this size, with the previous render's pixels still in it, or a
     * new one. The caller draws over all of it.
     */
    public synchronized Bitmap getBitmap(int width, int height)
    {
        final Long key = ((long) width << 32) | height;
        Bitmap bitmap = _bitmaps.get(key);

        if (bitmap == null || bitmap.isRecycled())
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            _bitmaps.put(key, bitmap);
        }

        return bitmap;
    }

    public synchronized void onNewPDFDocument()
    {
        final Iterator<Bitmap> iterator = _bitmaps.values().iterator();

        for (int count = _bitmaps.size(); count > 1; --count)
        {
            iterator.next().recycle();
            iterator.remove();
        }
    }

    public synchronized void releaseResource()
    {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.releaseResource: %d bitmaps", _bitmaps.size());

        for (Bitmap bitmap : _bitmaps.values())
        {
            bitmap.recycle();
        }

        _bitmaps.clear();
    }
}
