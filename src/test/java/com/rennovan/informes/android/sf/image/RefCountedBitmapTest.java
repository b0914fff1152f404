/*
 * A new RefCountedBitmap holds one reference, and the test takes a second with retain. The first
 * release leaves the bitmap usable and the second recycles it. A third release throws
 * IllegalStateException.
 */
package com.rennovan.informes.android.sf.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefCountedBitmapTest {
	@Test
	public void theLastReleaseRecyclesTheBitmapAndNoneMayFollow() {
		final RefCountedBitmap refCountedBitmap = new RefCountedBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		refCountedBitmap.retain();

		refCountedBitmap.release();
		assertFalse(refCountedBitmap.getBitmap().isRecycled());

		refCountedBitmap.release();
		assertTrue(refCountedBitmap.getBitmap().isRecycled());

		try {
			refCountedBitmap.release();
			// Reached only if the extra release does not throw.
			throw new AssertionError("released once more than retained");
		} catch (IllegalStateException expected) {
		}
	}
}
