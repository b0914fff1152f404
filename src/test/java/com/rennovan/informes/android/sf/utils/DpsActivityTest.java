/*
 * Checks that a DpsActivity becomes MainApplication's current activity once resumed, and that
 * pausing it sets that value back to null.
 */
package com.rennovan.informes.android.sf.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rennovan.informes.android.sf.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DpsActivityTest {
	@Test
	public void theResumedActivityIsCurrentUntilItPauses() {
		// setup() runs create, start and resume, so the activity is already resumed when the first
		// assertion runs.
		final ActivityController<DpsActivity> controller = Robolectric.buildActivity(DpsActivity.class).setup();
		assertSame(controller.get(), MainApplication.getCurrentActivity());
		controller.pause();
		assertNull(MainApplication.getCurrentActivity());
	}
}
