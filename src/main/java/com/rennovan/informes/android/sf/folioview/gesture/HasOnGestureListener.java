package com.rennovan.informes.android.sf.folioview.gesture;

/**
 * A view that takes part in the folio view's gestures. The {@link FolioViewGestureListener} hands
 * the gestures that start over the view to the listener it returns.
 */
public interface HasOnGestureListener {

	public OnGestureListener getOnGestureListener();
}
