package com.rennovan.informes.android.sf.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A rendered PDF page, or part of one. It carries the source rect and scaling factor it was
 * rendered with, and the page's crop box, so that views can place it.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    private Rect _cropBox = null;

    public RefCountedPdfBitmap(Bitmap bitmap)
    {
        super(bitmap);
    }

    public void setViewport(Rect viewport)
    {
        _viewport = viewport;
    }

    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }

    public void setCropBox(Rect cropBox)
    {
        _cropBox = cropBox;
    }

    public Rect getCropBox()
    {
        return _cropBox;
    }
}
