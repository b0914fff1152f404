/*
 * Checks under Robolectric, on a 640x360 dp landscape mdpi screen, that DeviceUtils reports
 * landscape and gives a portrait display space equal to the landscape one with width and height
 * swapped.
 */
package com.rennovan.informes.android.sf.utils;

import static org.junit.Assert.assertEquals;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.model.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w640dp-h360dp-land-mdpi")
public class DeviceUtilsTest {
	@Test
	public void displaySpacesDoNotDependOnTheCurrentOrientation() {
		final DeviceUtils deviceUtils = new DeviceUtils(RuntimeEnvironment.getApplication(), new SharedPreferencesFactory());
		assertEquals(Orientation.LANDSCAPE, deviceUtils.getCurrentOrientation());
		final Dimension portrait = deviceUtils.getPortraitDisplaySpace();
		final Dimension landscape = deviceUtils.getLandscapeDisplaySpace();
		assertEquals(new Dimension(landscape.height, landscape.width), portrait);
		// The swap check above would also pass if the portrait space were wide and the landscape
		// one tall, so this pins down which of the pair is taller.
		assertEquals(true, portrait.width < portrait.height);
	}
}
