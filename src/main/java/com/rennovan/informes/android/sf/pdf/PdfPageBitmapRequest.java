/*
 * Mutable set of parameters for rendering one PDF page to a bitmap: the file and page, the current
 * and anchor zoom, the source and viewport rectangles, the declared and window sizes, an overlay
 * flag, and the scaling and justification settings.
 */
package com.rennovan.informes.android.sf.pdf;

import android.graphics.Rect;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HorizontalJustification;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;

public class PdfPageBitmapRequest {
    public String filePath = null;
    /**
     * Stays -1 until a page is assigned.
     */
    public int pageNum = -1;
    /**
     * Both zoom levels default to 1.0.
     */
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;
    public Rect srcRect = null;
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    /**
     * Justification defaults to the top-left corner, not null, unlike scalingBehavior.
     */
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
