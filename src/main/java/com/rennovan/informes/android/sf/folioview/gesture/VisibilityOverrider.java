package com.rennovan.informes.android.sf.folioview.gesture;

/**
 * Lets a view count as visible while one of its overlays is being dragged.
 */
public interface VisibilityOverrider {
	/**
	 * Returns true if there is an overlay actively being dragged, regardless of visibility.
	 */
	public boolean actingVisible();
}
