/*
 * Drives a ScrollView2D through the gesture detector and checks two behaviours: horizontal
 * snapping between chunks, and scaling kept within limits. After a drag the view comes to rest on
 * the chunk that shows most, while a fling moves on to the next chunk. A double tap and a pinch
 * change the scale within the set limits, and setScaleToDefault restores it. setUp fixes the
 * content, the viewport and the scale before any touch, and the touch helper times each event as
 * an offset from _time, which also serves as that gesture's down time.
 */
package com.rennovan.informes.android.sf.folioview.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollView2DTest {

	private ScrollView2D _scrollView;
	private FolioViewGestureDetector _detector;
	/**
	 * Stays at -1 until the scroll listener first reports a position.
	 */
	private int _reportedLeft = -1;
	private long _time;

	@Before
	public void setUp() {
		// three chunks of 1000 side by side, shown in a 1000 by 1000 viewport
		_scrollView = (ScrollView2D) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_scrollview2d, null);
		// With these dimensions the content is 3000 wide at scale 1, the width contentWidth
		// returns before any scaling.
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY, 1000, 3, 1000, 1);
		_scrollView.setScalingFactor(1, 1, new Rect(0, 0, 1000, 1000), true);
		_scrollView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		_scrollView.layout(0, 0, 1000, 1000);
		_scrollView.addScrollListener(new ScrollView2D.ScrollListener() {
			@Override
			public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
				_reportedLeft = l;
			}
		});

		final FolioViewGestureListener listener = new FolioViewGestureListener();
		// The scroll view itself is the root, so every gesture is hit-tested against it.
		listener.setRoot(_scrollView);
		_detector = new FolioViewGestureDetector(RuntimeEnvironment.getApplication(), listener);
		_time = SystemClock.uptimeMillis();
	}

	private void touch(int action, float x, long eventTime) {
		// Every single-finger event lies on y 500, so only x and timing vary.
		_detector.onTouchEvent(MotionEvent.obtain(_time, _time + eventTime, action, x, 500, 0));
	}

	/** Two fingers on the centre line moving from one distance apart to another. */
	private void pinch(float fromSpan, float toSpan) {
		final MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The two pointers get ids 0 and 1.
		properties[1].id = 1;
		final MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The pinch starts 1000 ms after _time, so its events never share times with earlier
		// touches.
		final long downTime = _time + 1000;
		for (int step = 0; step <= 10; step++) {
			// Eleven steps interpolate the span linearly; for 800 to 240, step 5 gives 800 - 560 *
			// 5 / 10 = 520.
			final float span = fromSpan + (toSpan - fromSpan) * step / 10;
			// The fingers sit symmetrically about x 500, so the pinch's focus stays at the
			// viewport's centre.
			coords[0].x = 500 - span / 2;
			coords[1].x = 500 + span / 2;
			coords[0].y = coords[1].y = 500;
			if (step == 0) {
				_detector.onTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
				// The second pointer goes down with its index, 1, shifted into the action's
				// pointer-index bits.
				_detector.onTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			_detector.onTouchEvent(MotionEvent.obtain(downTime, downTime + 20 * (step + 1), MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second pointer lifts first, then the first, ending the gesture.
		_detector.onTouchEvent(MotionEvent.obtain(downTime, downTime + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		_detector.onTouchEvent(MotionEvent.obtain(downTime, downTime + 320, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private int contentWidth() {
		// The content view's layout width follows the scale, so the tests read the scale through
		// it.
		return _scrollView.getContentView().getLayoutParams().width;
	}

	@Test
	public void aDragRestsOnTheNearestChunkAndAFlingOnTheNextOne() {
		// dragged 600 to the left and held still: chunk 1 shows more
		touch(MotionEvent.ACTION_DOWN, 900, 0);
		// Moving from 900 to 300 shifts the content 600 left, then the finger is held still until
		// 1510 ms, so release has almost no velocity and there is no fling. At scrollX 600 the
		// viewport shows 400 of chunk 0 and 600 of chunk 1, so the view snaps to chunk 1 at 1000.
		touch(MotionEvent.ACTION_MOVE, 300, 500);
		touch(MotionEvent.ACTION_MOVE, 300, 1500);
		touch(MotionEvent.ACTION_UP, 300, 1510);
		// finishAnimation jumps the snap animation to its end, so the assertions see the final
		// position.
		_scrollView.finishAnimation();
		assertEquals(1000, _scrollView.getScrollX());
		assertEquals(1000, _reportedLeft);
		assertEquals(1, _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT));
		assertEquals(1, _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT));

		// flung 300 to the left: on to chunk 2, though chunk 1 still shows more
		_time = SystemClock.uptimeMillis() + 2000;
		touch(MotionEvent.ACTION_DOWN, 900, 0);
		// Moving 300 in 30 ms is fast enough to count as a fling. The view would rest at 1300,
		// where chunk 1 shows 700, yet it goes on to chunk 2 at 2000.
		touch(MotionEvent.ACTION_MOVE, 800, 10);
		touch(MotionEvent.ACTION_MOVE, 700, 20);
		touch(MotionEvent.ACTION_MOVE, 600, 30);
		touch(MotionEvent.ACTION_UP, 600, 40);
		_scrollView.finishAnimation();
		assertEquals(2000, _scrollView.getScrollX());
		assertEquals(2, _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT));
	}

	@Test
	public void scalingStaysWithinItsLimitsAndReturnsToTheDefault() {
		// With content 3000 wide at scale 1, these limits allow widths from 1500 to 4500.
		_scrollView.setScalingLimits(0.5f, 1.5f, 1f, true);
		assertEquals(3000, contentWidth());

		// a double tap scales up twofold, held at the maximum
		touch(MotionEvent.ACTION_DOWN, 500, 0);
		touch(MotionEvent.ACTION_UP, 500, 50);
		touch(MotionEvent.ACTION_DOWN, 500, 150);
		touch(MotionEvent.ACTION_UP, 500, 200);
		assertEquals(4500, contentWidth());

		// pinching to under a third, held at the minimum
		pinch(800, 240);
		assertEquals(1500, contentWidth());

		// The default scale passed to setScalingLimits was 1, so the width returns to 3000.
		_scrollView.setScaleToDefault();
		assertEquals(3000, contentWidth());
	}
}
