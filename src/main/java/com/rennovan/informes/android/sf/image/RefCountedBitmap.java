package com.rennovan.informes.android.sf.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A bitmap shared by reference counting. It starts with one reference, held by whoever made it;
 * retain() adds one and release() drops one. The last release recycles the bitmap, so a holder
 * must not touch it after its own release().
 */
public class RefCountedBitmap
{
    private final Bitmap _bitmap;
    private int _refCount = 1;

    /**
     * The part of the content that the bitmap shows, in the content's coordinates at
     * _scalingFactor. Null means the whole content.
     */
    protected Rect _viewport = null;
    protected float _scalingFactor = 1.0f;

    public RefCountedBitmap(Bitmap bitmap)
    {
        _bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    public synchronized void retain()
    {
        if (_refCount <= 0)
        {
            throw new IllegalStateException("RefCountedBitmap retained after its last release.");
        }

        ++_refCount;
    }

    public synchronized void release()
    {
        if (_refCount <= 0)
        {
            throw new IllegalStateException("RefCountedBitmap released more often than retained.");
        }

        --_refCount;

        if (_refCount == 0)
        {
            _bitmap.recycle();
        }
    }

    public Rect getViewport()
    {
        return _viewport;
    }

    public float getScalingFactor()
    {
        return _scalingFactor;
    }
}
