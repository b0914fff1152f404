package com.rennovan.informes.android.sf.content;

import android.view.View;

import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;

/**
 * Simple content interface with convenience methods for working with either a {@link View}, or a
 * container with a {@link View}.
 *
 */
public interface IContent {

    /**
     * Returns a view object.
     * @return a {@link View}
     */
    View getView();

    /**
     * Sets the layer type for the current view.
     * @param layerType  <code>LAYER_TYPE_SOFTWARE</code> or
     *                      <code>LAYER_TYPE_HARDWARE</code>
     * @return true if the layer type was set successfully, false otherwise
     */
    boolean setLayerType(int layerType);

    /**
     * Returns the estimated memory usage of this view for use in managing device memory consumption.
     * The lifecycle may be preparing or loading the content, so it must be handled differently.
     * For example, a HTML page may not be loaded into memory until the lifecycle moves to IN_VIEW.
     * @param lifecycleState    The content lifecycle state
     * @return  The estimated memory requirements in bytes.
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);

    /**
     * Returns the lifecycle delegate that drives this content's states. Those are the states
     * passed to getMemoryEstimate, so the estimate and the delegate should agree on which state
     * the content is in.
     */
    IContentLifecycle getLifecycleDelegate();
}
