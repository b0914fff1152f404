package com.rennovan.informes.android.sf.content;

import android.graphics.Rect;
import android.view.View;

/**
 * Interface that implements scaling/dynamicLoadRect functions for objects that can be displayed in the
 * Folio.
 *
 */
public interface IScalableContent {

    /**
     * Identity scaling factor.
     */
    float DEFAULT_SCALING_FACTOR = 1.0f;

    /**
     * Returns the view content.
     */
    View getView();

    /**
     * Scales the content after any transforms have been applied.
     */
    void setScalingFactor(float factorX, float factorY, Rect viewport, boolean animate);

    /**
     * Viewport for a scaled overlay.
     * @param viewport  null if there's no viewport to be set
     */
    void setViewportWhenScaled(Rect viewport, boolean animated);

}
