/*
 * Drives two scrolling overlays on the portrait sample's gallery through the inherited _folio
 * helper: a frame that may scroll only vertically, and a pan-zoom image whose content stays hidden
 * until it is tapped.
 */
package com.rennovan.informes.android.sf.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scrolling overlays of the portrait sample's gallery. */
@RunWith(RobolectricTestRunner.class)
public class ScrollingOverlaysTest extends PortraitSampleTestBase {

	@Test
	public void aScrollableFrameScrollsAlongItsAxis() {
		_folio.goTo("gallery#1");
		final ScrollView2D frame = (ScrollView2D) _folio.view("gallery", "frame");
		// The drag has a sideways part as well, so a scrollX still at 0 shows that the horizontal
		// axis is locked.
		_folio.touch(frame, -frame.getWidth() / 4, -frame.getHeight() / 2);
		assertEquals(0, frame.getScrollX());
		assertTrue(frame.getScrollY() > 0);
	}

	@Test
	public void aPanZoomImageShowsOnATapAndPans() {
		_folio.goTo("gallery");
		final ScrollView2D pan = (ScrollView2D) _folio.view("gallery", "pan");
		assertEquals(View.INVISIBLE, pan.getContentView().getVisibility());
		final int x = pan.getScrollX();
		_folio.touch(pan, 0, 0);
		assertEquals(View.VISIBLE, pan.getContentView().getVisibility());

		// A leftward drag of half the view's width must move the image to a larger scrollX than
		// before the tap.
		_folio.touch(pan, -pan.getWidth() / 2, 0);
		assertTrue(pan.getScrollX() > x);
	}
}
