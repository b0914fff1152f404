package com.rennovan.informes.android.sf.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HorizontalJustification;
import com.rennovan.informes.android.sf.foliomodel.PdfAsset;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;
import com.rennovan.informes.android.sf.image.BitmapFactory;

public class PdfUtils {

    /**
     * Rounds each side to the nearest integer. For example, 595x842 at 0.5 gives 298x421, since
     * 297.5 rounds up.
     */
    public static Dimension calScaledSize(Dimension originSize, double scaling) {
        long width = Math.round(originSize.width * scaling);
        long height = Math.round(originSize.height * scaling);
        return new Dimension((int)width, (int)height);
    }

    /**
     * Returns null if either size is null or isNull(). Otherwise returns a rect inside the window
     * that places the scaled content according to the justification.
     */
    public static Rect calculateOverlayRect(Dimension windowSize, Dimension originalSize, ScalingBehavior scale, double unifiedScaling, VerticalJustification vertJustify, HorizontalJustification horizJustify) {
        if((null == windowSize)||(windowSize.isNull())) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
            return null;
        }
        if((null == originalSize)||(originalSize.isNull())) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
            return null;
        }
        // Fit factors per axis. For example, a 1000x800 window and a 500x500 page give 2.0 and
        // 1.6.
        double xScaling = (double)windowSize.width / (double)originalSize.width;
        double yScaling = (double)windowSize.height / (double)originalSize.height;
        double scalingX = unifiedScaling;
        double scalingY = unifiedScaling;
        // Any other behaviour applies unifiedScaling to both axes.
        if (scale == ScalingBehavior.ISOMORPHIC) {
            // unified scaling in X and Y direction, the smaller of both fitting factors
            scalingY = Math.min(xScaling, yScaling);
            // With the example above, both axes use 1.6, giving 800x800.
            scalingX = scalingY;
        } else if (scale == ScalingBehavior.ANISOMORPHIC) {
            // non-unified scaling in X and Y direction, need to specify scaling in both X and Y
            scalingX = xScaling;
            scalingY = yScaling;
        } else {
            // otherwise the given unified scaling is used for both x and y.
        }

        // use min(destWidth, windowSize.width) to prevent X overdraw, when there is rounding in original size mapping
        int destWidth = (int)Math.min(Math.round(originalSize.width * scalingX), windowSize.width);
        // Because of this clamp, content larger than the window never produces a negative offset
        // below.
        int destHeight = (int)Math.min(Math.round(originalSize.height * scalingY), windowSize.height);
        int canvasOffsetY;
        int canvasOffsetX;
        if (vertJustify == VerticalJustification.TOP) {
            canvasOffsetY = 0;
        } else if (vertJustify == VerticalJustification.BOTTOM) {
            canvasOffsetY = windowSize.height - destHeight;
        } else {
            canvasOffsetY = (windowSize.height - destHeight)/2;
        }
        if (horizJustify == HorizontalJustification.LEFT) {
            canvasOffsetX = 0;
        } else if (horizJustify == HorizontalJustification.RIGHT) {
            canvasOffsetX = windowSize.width - destWidth;
        } else {
            // Centers by integer division. For example, window 1000 and dest 800 give offset 100;
            // with an odd gap of 5 the offset is 2, leaving 3 pixels on the right.
            canvasOffsetX = (windowSize.width - destWidth)/2;
        }

        return new Rect(canvasOffsetX, canvasOffsetY, canvasOffsetX + destWidth, canvasOffsetY + destHeight);
    }

    /**
     * Calculate the overlay Rect to obtain the minimum clipped srcRect for bitmap drawing
     *
     * @param windowSize    Target canvas window size
     * @param originalSize  Pdf original crop box size
     * @param clipBoundingBox Target clipping area for drawing bitmap onto this canvas, the clip
     *                        bounding box is an intersection area with the target canvas.
     * @return minimum source rect (to be clipped by clipBoundingBox) to be drawn on target canvas
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize, Dimension originalSize, Rect clipBoundingBox, ScalingBehavior scale, double unifiedScaling,
                                                  VerticalJustification vertJustify, HorizontalJustification horizJustify) {

        // The source size always uses unifiedScaling, whatever the behaviour; only the offset
        // depends on scale.
        double scalingX = unifiedScaling;
        double scalingY = unifiedScaling;

        int destWidth = (int)Math.round(originalSize.width * scalingX);
        int destHeight = (int)Math.round(originalSize.height * scalingY);

        Rect newClipSourceRect = new Rect(0,0,destWidth,destHeight);

        // The offset is the top-left corner of the rect from calculateOverlayRect, in window
        // coordinates.
        Point offset = calculateOverlayOffset( windowSize, originalSize, scale, unifiedScaling, vertJustify, horizJustify);

        if (null != offset) {
            newClipSourceRect.offset(offset.x, offset.y);
        }
        // A null or empty clip box leaves the rect unclipped.
        if ((null != clipBoundingBox) && !clipBoundingBox.isEmpty()) {
            newClipSourceRect.intersect(clipBoundingBox);
        }

        if(null != offset) {
            // Converts back to source coordinates by subtracting the offset. For example, offset
            // 100 and clipped left 150 give source left 50.
            int minMapX = (newClipSourceRect.left >= offset.x ? newClipSourceRect.left - offset.x : newClipSourceRect.left );
            int minMapY = (newClipSourceRect.top >= offset.y ? newClipSourceRect.top - offset.y : newClipSourceRect.top );
            newClipSourceRect.set(minMapX, minMapY, minMapX + newClipSourceRect.width(), minMapY + newClipSourceRect.height());
        }
        return newClipSourceRect;
    }

    /**
     * Returns the factor that makes the longer side equal MAX_BITMAP_SIZE, or 1 when there is no
     * asset or size. A longer side of half MAX_BITMAP_SIZE gives 2.
     */
    public static float calculateMaxAnchorScalingFactor(final PdfAsset pdfAsset) {
        if((null == pdfAsset)||(pdfAsset.size.isNull())) {
            return 1;
        }
        int maxDimen = Math.max(pdfAsset.size.width, pdfAsset.size.height);
        float scale = (float) BitmapFactory.MAX_BITMAP_SIZE / (float)maxDimen;
        return scale;
    }

    /**
     * Returns the top-left corner of calculateOverlayRect's result.
     */
    private static Point calculateOverlayOffset(Dimension windowSize, Dimension originalSize, ScalingBehavior scale, double unifiedScaling,
                                     VerticalJustification vertJustify, HorizontalJustification horizJustify) {
        Rect mappedRect = calculateOverlayRect( windowSize, originalSize, scale, unifiedScaling, vertJustify, horizJustify);
        if (null == mappedRect) {
            return null;
        }
        return new Point(mappedRect.left, mappedRect.top);
    }
}
