package com.rennovan.informes.android.sf.folioview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Detects the pinches of the folio view and reports them to the {@link FolioViewGestureListener},
 * which hands them to the view under the gesture.
 */
public class FolioViewScaleGestureDetector extends ScaleGestureDetector {

	public FolioViewScaleGestureDetector(Context context, FolioViewGestureListener listener) {
		super(context, listener);
	}
}
