package com.rennovan.informes.android.sf.image;

import android.graphics.Bitmap;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the app's ref-counted bitmaps: decoded image files and copies of the PDF engine's pages.
 */
@Singleton
public class BitmapFactory
{
    /**
     * The longest side, in pixels, of a bitmap that a hardware-accelerated canvas can draw.
     * Decoded images are subsampled to fit it, and PdfUtils keeps whole PDF pages within it.
     */
    public static int MAX_BITMAP_SIZE = 2048;

    /**
     * The PDF engine's pool, the same one ARApp.getBitmapPool() returns. Set by static injection.
     */
    @Inject
    static BitmapPool _bitmapPool;

    @Inject
    public BitmapFactory()
    {
    }

    /**
     * Decodes an image file, halving its size as often as it takes for the longer side to fit
     * MAX_BITMAP_SIZE. One file at a time: the host's native BitmapFactory (Robolectric's) aborts
     * the process when previews decode on two threads at once.
     *
     * @throws IllegalArgumentException if the file is missing or not an image
     */
    public synchronized RefCountedBitmap decodeFile(String path)
    {
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_BITMAP_SIZE)
        {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);

        if (bitmap == null)
        {
            throw new IllegalArgumentException("Cannot decode image file: " + path);
        }

        DpsLog.v(DpsLogCategory.IMAGE_VIEW_LOADING, "BitmapFactory.decodeFile: %s %dx%d, sample size %d", path, bitmap.getWidth(), bitmap.getHeight(), sampleSize);
        return new RefCountedBitmap(bitmap);
    }

    /**
     * Copies a page bitmap that the PDF engine owns (and will render into again) into one the
     * caller owns.
     *
     * @throws OutOfMemoryError if there is no memory for the copy
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap)
    {
        final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);

        if (copy == null)
        {
            throw new OutOfMemoryError("Cannot copy a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " PDF bitmap");
        }

        return new RefCountedPdfBitmap(copy);
    }

    /**
     * Gives back the bitmap memory kept between renders: the PDF engine's pooled bitmaps. Bitmaps
     * made here go back when their last holder releases them.
     *
     * @param collectGarbage also run the garbage collector, so that the memory of bitmaps dropped
     *                       just before returns at once
     */
    public void releaseResources(boolean collectGarbage)
    {
        _bitmapPool.releaseResource();

        if (collectGarbage)
        {
            System.gc();
        }
    }
}
