/*
 * Checks two rules of ScrollPosition: equalsIntervalIndexWindow looks at only part of a position,
 * and options set on a position change neither equals nor hashCode.
 */
package com.rennovan.informes.android.sf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScrollPositionTest {
	@Test
	public void indexWindowComparesOnlyTheFirstAndLastIndex() {
		// The positions 100,2,3,2 and 150,2,3,3 differ in their first and last arguments yet share
		// a window, while changing the third argument from 3 to 4 breaks the match; full equals
		// still sees a change in the first argument alone.
		final ScrollPosition position = new ScrollPosition(100, 2, 3, 2);
		assertTrue(position.equalsIntervalIndexWindow(new ScrollPosition(150, 2, 3, 3)));
		assertFalse(position.equalsIntervalIndexWindow(new ScrollPosition(100, 2, 4, 2)));
		assertFalse(position.equals(new ScrollPosition(150, 2, 3, 2)));
	}

	@Test
	public void optionsDoNotMakeAPositionDifferent() {
		final ScrollPosition start = new ScrollPosition(0, 0, 0, 0);
		// BEGINNING must still equal this all-zero position after the option is set, and hash the
		// same, so options stay out of both methods.
		start.setOptions(ScrollPosition.ScrollPositionOptions.PROHIBIT_LIFECYCLE_UPDATE);
		assertEquals(ScrollPosition.BEGINNING, start);
		assertEquals(ScrollPosition.BEGINNING.hashCode(), start.hashCode());
	}
}
