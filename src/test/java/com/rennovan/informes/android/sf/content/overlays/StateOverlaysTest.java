/*
 * Checks multistate and image-sequence overlays of the portrait sample as they change over time
 * and under touch: a slideshow that advances on a timer and on a tap, a swipeable multistate with
 * a double-tap reset, and a three-frame sequence that plays and stops. Timed changes are waited
 * for with OpenedFolio.await, and touches go through the inherited _folio helper.
 */
package com.rennovan.informes.android.sf.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Overlays that step through states or frames, on the portrait sample. */
@RunWith(RobolectricTestRunner.class)
public class StateOverlaysTest extends PortraitSampleTestBase {

	@Test
	public void aSlideshowAdvancesOnItsOwnAndOnATap() throws Exception {
		_folio.goTo("gallery");
		final MultiStateOverlayView slides = (MultiStateOverlayView) _folio.view("gallery", "slides");
		assertEquals("red", slides.getCurrentStateId());
		// The slideshow moves on after a delay of its own, so the test waits for green instead of
		// asserting at once.
		OpenedFolio.await(() -> "green".equals(slides.getCurrentStateId()));

		_folio.touch(slides, 0, 0);
		assertEquals("blue", slides.getCurrentStateId());
	}

	@Test
	public void aSwipeChangesTheStateOfAMultistateAndADoubleTapRunsItsResetBinding() {
		final MultiStateOverlayView colors = (MultiStateOverlayView) _folio.view("cover", "colors");
		_folio.touch(colors, -colors.getWidth() / 2, 0);
		assertEquals("green", colors.getCurrentStateId());
		_folio.touch(colors, -colors.getWidth() / 2, 0);
		assertEquals("red", colors.getCurrentStateId());
		_folio.touch(colors, colors.getWidth() / 2, 0);
		assertEquals("green", colors.getCurrentStateId());

		_folio.doubleTap(colors);
		assertEquals("red", colors.getCurrentStateId());
	}

	@Test
	public void anImageSequencePlaysToItsLastFrameAndASwipeStepsBack() throws Exception {
		_folio.goTo("cover#1");
		final ImageSequenceOverlayView spinner = (ImageSequenceOverlayView) _folio.view("cover", "spinner");
		// Frame 2 is the last of the spinner's three frames, counted from 0, and playing must have
		// stopped there.
		OpenedFolio.await(() -> spinner.getFrame() == 2 && !spinner.isPlaying());

		_folio.touch(spinner, spinner.getWidth() / 2, 0);
		assertFalse(spinner.isPlaying());
		assertEquals(1, spinner.getFrame());
	}
}
