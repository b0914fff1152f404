package com.rennovan.informes.android.sf.folioview.gesture;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener.ScrollDescriptor;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener.Vector2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Receives every gesture of the folio view and hands it to the views that take it: views exposing
 * {@link HasOnGestureListener}, {@link HasOnDoubleTapListener} or a
 * {@link ScaleGestureDetector.OnScaleGestureListener}.
 * <p>
 * On each down event the views under the point are found from the root in screen coordinates,
 * counting {@link VisibilityOverrider#actingVisible()} views as visible. This gesture stack is
 * ordered topmost view first. Then:
 * <ul>
 * <li>the down goes down the stack until a listener consumes it; the listeners it reached are
 * the ones touched by the gesture, and only they get the press and tap callbacks;</li>
 * <li>a scroll goes down the whole stack: each listener that wants to scroll (canScroll) is capped
 * by allowScroll, scrolls in doScroll, and the part of the distance it did not consume goes on
 * to the next listener, with the point doScroll passes on;</li>
 * <li>a fling goes to the listeners that scrolled, the up to those and to the touched ones;</li>
 * <li>a single tap or double tap that no touched view takes goes to the unhandled listener;</li>
 * <li>a pinch goes to the topmost view of the stack that begins it.</li>
 * </ul>
 * The instance is a singleton: the activity gives it the root, the detectors report to it.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

	private View _root = null;
	private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener = null;

	/**
	 * The gesture views under the down event of the current gesture, topmost first.
	 */
	private final List<View> _stack = new ArrayList<View>();

	/**
	 * Index in the stack of the view whose listener consumed the down event; the views up to it
	 * are touched by the gesture. The whole stack when none consumed it.
	 */
	private int _lastTouchedIndex = -1;

	/**
	 * The listeners that scrolled in the current gesture.
	 */
	private final Set<OnGestureListener> _scrolled = new HashSet<OnGestureListener>();

	/**
	 * Set when a touched listener took the single tap up, so the tap is not confirmed elsewhere.
	 */
	private boolean _tapTaken = false;

	private ScaleGestureDetector.OnScaleGestureListener _scaleTarget = null;

	/**
	 * Fractions of a pixel left over from the scroll distances, carried into the next scroll.
	 */
	private float _remainderX = 0;
	private float _remainderY = 0;

	@Inject
	public FolioViewGestureListener() {
	}

	/**
	 * Sets the view from which the views under a gesture are searched.
	 */
	public void setRoot(View root) {
		_root = root;
	}

	/**
	 * Sets the listener that gets the taps and double taps no view takes.
	 */
	public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		_unhandledOnDoubleTapListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		_stack.clear();
		_scrolled.clear();
		_tapTaken = false;
		_scaleTarget = null;
		_remainderX = 0;
		_remainderY = 0;

		if (_root != null) {
			final int[] location = new int[2];
			_root.getLocationOnScreen(location);
			collectGestureViews(_root, event.getRawX() - location[0], event.getRawY() - location[1]);
		}

		_lastTouchedIndex = _stack.size() - 1;
		for (int i = 0; i < _stack.size(); i++) {
			final OnGestureListener listener = getGestureListener(_stack.get(i));
			if (listener != null && listener.onDown(event)) {
				_lastTouchedIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the detector when the pointer goes up.
	 *
	 * @return whether a listener consumed the up event
	 */
	public boolean onUp(MotionEvent event) {
		for (int i = 0; i < _stack.size(); i++) {
			final OnGestureListener listener = getGestureListener(_stack.get(i));
			if (listener != null && (i <= _lastTouchedIndex || _scrolled.contains(listener)) && listener.onUp(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final OnGestureListener listener = getGestureListener(_stack.get(i));
			if (listener != null) {
				listener.onShowPress(event);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent event) {
		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final OnGestureListener listener = getGestureListener(_stack.get(i));
			if (listener != null) {
				listener.onLongPress(event);
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final OnGestureListener listener = getGestureListener(_stack.get(i));
			if (listener != null && listener.onSingleTapUp(event)) {
				_tapTaken = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the scroll chain. The distance is in the detector's sense (positive when the finger
	 * moves left or up); the point is the finger's offset from the down event.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		final float x = distanceX + _remainderX;
		final float y = distanceY + _remainderY;
		final Vector2D remaining = new Vector2D((int) x, (int) y);
		_remainderX = x - remaining.x;
		_remainderY = y - remaining.y;

		Vector2D point = new Vector2D(Math.round(e2.getRawX() - e1.getRawX()), Math.round(e2.getRawY() - e1.getRawY()));
		boolean scrolled = false;

		for (final View view : _stack) {
			if (remaining.x == 0 && remaining.y == 0) {
				break;
			}

			final OnGestureListener listener = getGestureListener(view);
			if (listener == null) {
				continue;
			}

			final ScrollDescriptor descriptor = listener.canScroll(new Vector2D(remaining));
			if (descriptor == null) {
				continue;
			}

			final Vector2D allowed = listener.allowScroll(new Vector2D(descriptor.delta));
			final Vector2D passedOn = listener.doScroll(allowed, point, descriptor);
			if (passedOn != null) {
				point = passedOn;
			}

			_scrolled.add(listener);
			scrolled = true;
			remaining.x -= descriptor.consumed.x;
			remaining.y -= descriptor.consumed.y;
		}

		return scrolled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		for (final View view : _stack) {
			final OnGestureListener listener = getGestureListener(view);
			if (listener != null && _scrolled.contains(listener)) {
				handled |= listener.onFling(e1, e2, velocityX, velocityY);
			}
		}
		return handled;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (_tapTaken) {
			return true;
		}

		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final GestureDetector.OnDoubleTapListener listener = getDoubleTapListener(_stack.get(i));
			if (listener != null && listener.onSingleTapConfirmed(event)) {
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(event);
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final GestureDetector.OnDoubleTapListener listener = getDoubleTapListener(_stack.get(i));
			if (listener != null && listener.onDoubleTap(event)) {
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(event);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
			final GestureDetector.OnDoubleTapListener listener = getDoubleTapListener(_stack.get(i));
			if (listener != null && listener.onDoubleTapEvent(event)) {
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTapEvent(event);
	}

	/**
	 * The topmost view of the stack that begins the pinch takes it. The pinch ends the single
	 * pointer gesture of the touched views.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		_scaleTarget = null;
		for (final View view : _stack) {
			if (view instanceof ScaleGestureDetector.OnScaleGestureListener
					&& ((ScaleGestureDetector.OnScaleGestureListener) view).onScaleBegin(detector)) {
				_scaleTarget = (ScaleGestureDetector.OnScaleGestureListener) view;
				break;
			}
		}

		if (_scaleTarget != null) {
			for (int i = 0; i <= _lastTouchedIndex && i < _stack.size(); i++) {
				final OnGestureListener listener = getGestureListener(_stack.get(i));
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
		return _scaleTarget != null;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return _scaleTarget != null && _scaleTarget.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (_scaleTarget != null) {
			_scaleTarget.onScaleEnd(detector);
			_scaleTarget = null;
		}
	}

	/**
	 * Adds the gesture views under the point, given in the view's own coordinates, to the stack:
	 * the children drawn last first, each before its parent.
	 */
	private void collectGestureViews(View view, float x, float y) {
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight() || !isVisible(view)) {
			return;
		}

		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				final float[] point = new float[] { x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop() };
				if (!child.getMatrix().isIdentity()) {
					final Matrix inverse = new Matrix();
					child.getMatrix().invert(inverse);
					inverse.mapPoints(point);
				}
				collectGestureViews(child, point[0], point[1]);
			}
		}

		if (view instanceof HasOnGestureListener || view instanceof HasOnDoubleTapListener
				|| view instanceof ScaleGestureDetector.OnScaleGestureListener) {
			_stack.add(view);
		}
	}

	private static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE
				|| (view instanceof VisibilityOverrider && ((VisibilityOverrider) view).actingVisible());
	}

	private static OnGestureListener getGestureListener(View view) {
		return view instanceof HasOnGestureListener ? ((HasOnGestureListener) view).getOnGestureListener() : null;
	}

	private static GestureDetector.OnDoubleTapListener getDoubleTapListener(View view) {
		return view instanceof HasOnDoubleTapListener ? ((HasOnDoubleTapListener) view).getOnDoubleTapListener() : null;
	}
}
