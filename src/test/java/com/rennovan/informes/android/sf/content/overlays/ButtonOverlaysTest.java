/*
 * Taps overlays on the cover of the portrait sample, which PortraitSampleTestBase opens, and
 * checks their effect. The next-color button moves the multistate colors overlay on and unpresses
 * show-red, while show-red selects red again and shows as pressed. The to-gallery hyperlink moves
 * the folio's focus index to 1.
 */
package com.rennovan.informes.android.sf.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buttons and hyperlinks of the portrait sample's cover: a tap runs the bound action. */
@RunWith(RobolectricTestRunner.class)
public class ButtonOverlaysTest extends PortraitSampleTestBase {

	@Test
	public void aButtonTapChangesTheStateOfTheMultistateAndItsMatchBindingSelectsTheButton() {
		final MultiStateOverlayView colors = (MultiStateOverlayView) _folio.view("cover", "colors");
		final View showRed = _folio.view("cover", "show-red");
		assertEquals("red", colors.getCurrentStateId());
		assertTrue(showRed.isPressed());

		_folio.touch(_folio.view("cover", "next-color"), 0, 0);
		assertEquals("green", colors.getCurrentStateId());
		assertFalse(showRed.isPressed());

		_folio.touch(showRed, 0, 0);
		assertEquals("red", colors.getCurrentStateId());
		assertTrue(showRed.isPressed());
	}

	@Test
	public void aSecondTapReplacesTheActionsTheFirstOneStarted() throws Exception {
		final MultiStateOverlayView colors = (MultiStateOverlayView) _folio.view("cover", "colors");
		final View nextColor = _folio.view("cover", "next-color");
		_folio.touch(nextColor, 0, 0);
		_folio.touch(nextColor, 0, 0);
		assertEquals("red", colors.getCurrentStateId());

		// Each tap's sequence sleeps a second, then toggles the slideshow: only the second one may
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(colors.isPlayingSlideshow());
	}

	@Test
	public void aHyperlinkToAnArticleGoesToIt() {
		_folio.touch(_folio.view("cover", "to-gallery"), 0, 0);
		assertEquals(1, OpenedFolio.get(FolioViewModel.class).getCurrentFolio().getScrollPosition().getFocusIndex());
	}
}
