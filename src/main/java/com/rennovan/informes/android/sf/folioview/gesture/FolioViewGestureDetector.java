/*
 * Routes each touch event through a pinch-scale detector and then the platform gesture detector,
 * and also hands up events to the listener. While a two-finger scale is in progress, plain gesture
 * detection is skipped. Long press detection is turned off.
 */
package com.rennovan.informes.android.sf.folioview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector {

	private FolioViewGestureListener _gestureListener;
	private FolioViewScaleGestureDetector _scaleGestureDetector;

	/**
	 * Construct a FolioViewGestureDetector.
	 * 
	 * @param context context
	 * @param listener FolioViewGestureListener
	 */
	@Inject
	public FolioViewGestureDetector(Context context,
			FolioViewGestureListener listener) {
		// The listener is cast because the base constructor takes an OnGestureListener.
		super(context, (OnGestureListener) listener);

		if (listener == null)
			throw new IllegalArgumentException("Listener must not be null.");

		setIsLongpressEnabled(false);

		_gestureListener = listener;
		_scaleGestureDetector = new FolioViewScaleGestureDetector(context,
				_gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean detected = false;

		// Every event goes to the scale detector first, so isInProgress reflects the current
		// event.
		_scaleGestureDetector.onTouchEvent(e);

		// For example, two fingers pinching skip the base detector; once one finger lifts, events
		// reach super again.
		if (_scaleGestureDetector.isInProgress() && e.getPointerCount() == 2) {
			detected = true; // Nullify onTouchEvent's further detections.
		} else {
			detected |= super.onTouchEvent(e);
		}

		// Up events are forwarded to the listener separately.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// The results are OR-ed, so the event counts as handled if either step handled it.
			detected |= _gestureListener.onUp(e);
		}

		return detected;
	}

}
