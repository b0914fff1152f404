package com.rennovan.informes.android.sf.folioview.gesture;

import android.view.GestureDetector;

/**
 * A view that takes the taps and double taps over it. The {@link FolioViewGestureListener} hands
 * them to the listener it returns.
 */
public interface HasOnDoubleTapListener {

	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
