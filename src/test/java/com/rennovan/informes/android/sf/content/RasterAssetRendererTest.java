/*
 * Tests AbstractRenderer's render path. A RasterAssetRenderer decodes an image file through a
 * scheduler on a direct executor, and the returned future and the callback must deliver the same
 * bitmap. A second test uses its own renderer that blocks on latches inside render on a
 * single-thread executor. It cancels mid-render and checks that the bitmap render returns
 * afterwards is recycled.
 */
package com.rennovan.informes.android.sf.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.RasterAsset;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Bitmap hold real pixels, so getPixel returns decoded colors; the
 * plain Application keeps MainApplication and its graph out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterAssetRendererTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Set by the success callback, to be compared with the bitmap the future returns.
	 */
	private RefCountedBitmap _rendered = null;

	@Test
	public void rendersTheImageFileHalvedUntilItFitsTheMaximumBitmapSize() throws Exception {
		// 2100 pixels wide, over MAX_BITMAP_SIZE: left half red, right half blue
		final BufferedImage image = new BufferedImage(2100, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 2100; x++) {
			for (int y = 0; y < 40; y++) {
				// Red in the left half and blue in the right, so sampled pixels show that the
				// halved bitmap kept both halves in place.
				image.setRGB(x, y, x < 1050 ? 0xFF0000 : 0x0000FF);
			}
		}
		final File file = _folder.newFile("page.png");
		ImageIO.write(image, "png", file);

		final RasterAsset asset = new RasterAsset(Uri.fromFile(file), new Dimension(2100, 40));
		// With the direct executor the render runs inside the call that schedules it, so the test
		// needs no waiting before get.
		final AbstractRenderer renderer = new RasterAssetRenderer(asset,
				new PrioritizedTaskScheduler<LoadPriority>(MoreExecutors.directExecutor(), 1), new BitmapFactory());
		renderer.setLoadPriority(new LoadPriority(LoadPriority.ContentType.TILE_FOREGROUND, IContentLifecycle.LifecycleState.IN_VIEW, 0));

		final RefCountedBitmap bitmap = renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
			@Override
			public void onSuccess(RefCountedBitmap result) {
				_rendered = result;
			}

			@Override
			public void onFailure(Throwable t) {
				throw new AssertionError(t);
			}
		}).get();

		assertSame(bitmap, _rendered);
		// One halving: 2100x40 becomes 1050x20, which fits the maximum, so no second halving
		// happens.
		assertEquals(1050, bitmap.getBitmap().getWidth());
		assertEquals(20, bitmap.getBitmap().getHeight());
		// In the halved image, x = 10 maps back to source column 20 (red) and x = 1040 to column
		// 2080 (blue).
		assertEquals(Color.RED, bitmap.getBitmap().getPixel(10, 10));
		assertEquals(Color.BLUE, bitmap.getBitmap().getPixel(1040, 10));
	}

	@Test
	public void aRenderCancelledWhileRunningReleasesItsBitmap() throws Exception {
		// The bitmap render hands back after the cancel; the test expects it to end up recycled.
		final RefCountedBitmap bitmap = new RefCountedBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		final CountDownLatch rendering = new CountDownLatch(1);
		final CountDownLatch finish = new CountDownLatch(1);
		// A real thread, so render can block there while this thread cancels.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final AbstractRenderer renderer = new AbstractRenderer(new PrioritizedTaskScheduler<LoadPriority>(executor, 1)) {
			@Override
			public RefCountedBitmap render() {
				rendering.countDown();
				Uninterruptibles.awaitUninterruptibly(finish);
				return bitmap;
			}
		};
		renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
			@Override
			public void onSuccess(RefCountedBitmap result) {
				throw new AssertionError("a cancelled render succeeded");
			}

			@Override
			public void onFailure(Throwable t) {
			}
		});
		// Waits until render has started, so the cancel hits a running render rather than a queued
		// one.
		assertTrue(rendering.await(10, TimeUnit.SECONDS));
		renderer.cancel();
		// Lets render return its bitmap after the cancel, then waits for the executor to finish so
		// the release has happened before the check.
		finish.countDown();
		executor.shutdown();
		assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
		assertTrue(bitmap.getBitmap().isRecycled());
	}
}
