/*
 * Checks how FolioViewGestureDetector, driven by a FolioViewGestureListener rooted at a small view
 * tree, hands gestures to views by position. A scroll first goes to the view under the finger, and
 * whatever that view does not take goes to the view below it. A tap goes to the view under it, and
 * falls through to the unhandled listener when no view there claims it. setUp builds a fixed 200
 * by 200 layout, and the touch and tap helpers feed it synthetic MotionEvents directly, with no
 * real window.
 */
package com.rennovan.informes.android.sf.folioview.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioViewGestureListenerTest {

	/** A view taking the scrolls along the given axes, and taps if asked to. */
	private static class GestureView extends View implements HasOnGestureListener, HasOnDoubleTapListener {
		/**
		 * Totals the listener adds to, which the tests read directly.
		 */
		int scrolledX, scrolledY, taps;

		private final OnGestureListener.SimpleOnGestureListener _listener;

		GestureView(Context context, final boolean scrollsX, final boolean scrollsY, final boolean takesTaps) {
			super(context);
			_listener = new OnGestureListener.SimpleOnGestureListener() {
				@Override
				public ScrollDescriptor canScroll(Vector2D distance) {
					final ScrollDescriptor descriptor = new ScrollDescriptor();
					descriptor.delta.set(scrollsX ? distance.x : 0, scrollsY ? distance.y : 0);
					descriptor.consumed.set(descriptor.delta.x, descriptor.delta.y);
					return descriptor.delta.equals(0, 0) ? null : descriptor;
				}

				@Override
				public Vector2D doScroll(Vector2D distance, Vector2D point, ScrollDescriptor sd) {
					// Adds the distance handed over to the totals and returns the point unchanged.
					scrolledX += distance.x;
					scrolledY += distance.y;
					return point;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent event) {
					// Counts the tap only when this view takes taps; returning false lets the tap
					// go on to the next handler.
					taps += takesTaps ? 1 : 0;
					return takesTaps;
				}
			};
		}

		/**
		 * One listener object serves as both the gesture listener and the double-tap listener.
		 */
		@Override
		public OnGestureListener getOnGestureListener() {
			return _listener;
		}

		@Override
		public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
			return _listener;
		}
	}

	private GestureView _page;
	private GestureView _overlay;
	private int _unhandledTaps;
	private FolioViewGestureDetector _detector;

	@Before
	public void setUp() {
		final Context context = RuntimeEnvironment.getApplication();
		// a page scrolling both ways, with an overlay on its right half scrolling horizontally
		final FrameLayout root = new FrameLayout(context);
		_page = new GestureView(context, true, true, false);
		_overlay = new GestureView(context, true, false, true);
		root.addView(_page, new FrameLayout.LayoutParams(200, 200));
		// The overlay is 100 wide and starts at x 100, so it covers x 100 to 200 over the page's
		// right half.
		final FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(100, 200);
		overlayParams.leftMargin = 100;
		root.addView(_overlay, overlayParams);
		// Measuring and laying out give the children the bounds the detector hit-tests against.
		root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 200, 200);

		final FolioViewGestureListener listener = new FolioViewGestureListener();
		listener.setRoot(root);
		// Receives only the confirmed single taps that no view in the tree claimed.
		listener.setUnhandledOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				_unhandledTaps++;
				return true;
			}
		});
		_detector = new FolioViewGestureDetector(context, listener);
	}

	private void touch(int action, float x, float y, long downTime, long eventTime) {
		_detector.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
	}

	private void tap(float x, float y) {
		final long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, time, time);
		touch(MotionEvent.ACTION_UP, x, y, time, time + 50);
		// A single tap is confirmed only after the double-tap timeout, so the main looper must run
		// on past it before the counts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void aScrollGoesToTheViewUnderTheFingerAndWhatItLeavesToTheViewBelow() {
		final long time = SystemClock.uptimeMillis();
		// The finger moves from (150, 100) to (100, 150), so the scroll distance (previous minus
		// current) is (50, -50). The overlay under the finger takes the x 50, and the page below
		// gets the remaining y -50.
		touch(MotionEvent.ACTION_DOWN, 150, 100, time, time);
		touch(MotionEvent.ACTION_MOVE, 100, 150, time, time + 500);
		touch(MotionEvent.ACTION_UP, 100, 150, time, time + 1000);

		assertEquals(50, _overlay.scrolledX);
		assertEquals(0, _overlay.scrolledY);
		assertEquals(0, _page.scrolledX);
		assertEquals(-50, _page.scrolledY);
	}

	@Test
	public void aTapGoesToTheViewUnderItAndOtherwiseToTheUnhandledListener() {
		// x 150 lies in the overlay, which takes taps. x 50 lies only on the page, which refuses
		// them, so that tap reaches the unhandled listener.
		tap(150, 100);
		assertEquals(1, _overlay.taps);
		assertEquals(0, _unhandledTaps);

		tap(50, 100);
		assertEquals(1, _overlay.taps);
		assertEquals(1, _unhandledTaps);
	}
}
