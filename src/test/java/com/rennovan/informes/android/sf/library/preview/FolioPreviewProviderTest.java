/*
 * Tests FolioPreviewProvider against stub caches that createProvider plugs into a dependency
 * factory. The first test holds a finished request inside its done-signal handler on a background
 * thread. While it is held, a second request for the same descriptor is submitted, and the test
 * checks that this request and a later third one both end with a bitmap. The second test blocks
 * disk loads on latches so that two in-view loads fill the disk slots. It then queues two
 * prefetches, raises one of them to in-view priority, and checks that the raised one is the next
 * load to start.
 */
package com.rennovan.informes.android.sf.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.common.util.concurrent.Uninterruptibles;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.FolioTest;
import com.rennovan.informes.android.sf.model.ModelTestModule;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric runs these tests with a plain Application, so none of the app's own start-up runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioPreviewProviderTest {

	/**
	 * Every source has the preview, so a fulfiller finishes on the thread that submits to it.
	 */
	private static class EveryPreviewCache implements PreviewCache {
		/**
		 * Each call builds a new 4x4 ARGB bitmap, so every lookup gets a non-null preview whatever
		 * the descriptor.
		 */
		@Override
		public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
			return new RefCountedBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		}

		/**
		 * Drops the bitmap; nothing is stored.
		 */
		@Override
		public void cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor) {
		}

		@Override
		public boolean hasPreview(PreviewDescriptor descriptor) {
			// Reports a hit for every descriptor, which is what lets a fulfiller complete on the
			// submitting thread.
			return true;
		}

		@Override
		public void trimCache(List<Folio> foliosToKeep) {
		}
	}

	/**
	 * Calls submit on its own thread and returns that thread. The test can then join with a
	 * deadline and use isAlive to tell whether submit is still running.
	 */
	private static Thread submitInBackground(final FolioPreviewProvider provider, final FolioPreviewProvider.RequestFuture future) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				provider.submit(future);
			}
		});
		// As a daemon, a thread stuck in submit cannot keep the JVM alive after the test ends.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * The factory's remaining constructor arguments are passed as null. Only its three create
	 * methods are replaced, and one SignalFactory is shared with the provider.
	 */
	private static FolioPreviewProvider createProvider(final PreviewCache memoryCache, final PreviewCache diskCache) {
		SignalFactory signalFactory = new SignalFactory();
		FolioPreviewProviderDependencyFactory dependencyFactory =
				new FolioPreviewProviderDependencyFactory(signalFactory, null, null, null, null, null) {
					@Override
					public PreviewCache createMemoryCache() {
						return memoryCache;
					}

					@Override
					public PreviewCache createDiskCache() {
						return diskCache;
					}

					@Override
					public PreviewProvider createRemotePreviewProvider() {
						// The disk stub also stands as the remote provider, which the return type
						// accepts because a PreviewCache is a PreviewProvider.
						return diskCache;
					}
				};
		// The provider runs its work on a real BackgroundExecutor, so loads happen off the test
		// thread.
		return new FolioPreviewProvider(dependencyFactory, signalFactory, new BackgroundExecutor());
	}

	@Test
	public void aRequestMeetingAFinishingFulfillerGoesToANewOneOnceTheOldOneIsDone() throws Exception {
		// One stub serves as both memory and disk cache, so every request is a hit at either
		// level.
		final PreviewCache cache = new EveryPreviewCache();
		final FolioPreviewProvider provider = createProvider(cache, cache);
		Folio folio = ModelTestModule.createGraph().get(FolioFactory.class).createFolio(FolioTest.metadata());
		// Every request in this test uses this one descriptor, so all three meet the same
		// fulfiller.
		PreviewDescriptor descriptor = new PreviewDescriptor(folio, Orientation.PORTRAIT, 100);

		// The first request's handler holds its fulfiller after it finished and before its done signal
		final CountDownLatch holding = new CountDownLatch(1);
		// Counted down by the test to let the held done handler return.
		final CountDownLatch release = new CountDownLatch(1);
		// A null priority is passed; this test only concerns which fulfiller a request joins.
		FolioPreviewProvider.RequestFuture first = provider.getPreviewFuture(descriptor, null);
		// The handler signals that it has been reached and then blocks on release. This keeps the
		// first request's fulfiller between finishing and dispatching done.
		first.getDoneSignal().add(new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
			@Override
			public void onDispatch(FolioPreviewProvider.RequestFuture value) {
				holding.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		Thread finishing = submitInBackground(provider, first);
		// Waits up to 10 seconds until the first request really sits in its handler before the
		// second request is made.
		assertTrue(holding.await(10, TimeUnit.SECONDS));
		FolioPreviewProvider.RequestFuture second = provider.getPreviewFuture(descriptor, null);
		Thread submitting = submitInBackground(provider, second);
		// The 300 ms pause gives the second submit time to meet the held fulfiller before it is
		// let go.
		Thread.sleep(300);
		release.countDown();

		finishing.join(10000);
		submitting.join(10000);
		// A second submit thread still alive after its 10-second join means submit never returned.
		assertFalse("a request spins on the finished fulfiller", submitting.isAlive());
		assertNotNull(second.get(1, TimeUnit.SECONDS));
		// Made after the first fulfiller is fully done, to check that a finished fulfiller does
		// not trap later requests either.
		FolioPreviewProvider.RequestFuture third = provider.getPreviewFuture(descriptor, null);
		submitting = submitInBackground(provider, third);
		submitting.join(10000);
		assertFalse("a later request spins on the finished fulfiller", submitting.isAlive());
		assertNotNull(third.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void aCoverComingIntoViewMovesItsQueuedLoadAheadOfPrefetches() throws Exception {
		// A disk load of width 1 blocks on firstSlot and every other width blocks on secondSlot,
		// so the test picks which running load ends.
		final CountDownLatch firstSlot = new CountDownLatch(1);
		final CountDownLatch secondSlot = new CountDownLatch(1);
		// Records the width of each disk load as it begins, giving the order in which loads
		// started.
		final BlockingQueue<Integer> started = new LinkedBlockingQueue<Integer>();
		// This memory stub returns no bitmap from getPreview, so each request's bitmap comes from
		// the blocking disk stub.
		PreviewCache memoryCache = new EveryPreviewCache() {
			@Override
			public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
				return null;
			}
		};
		PreviewCache diskCache = new EveryPreviewCache() {
			@Override
			public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
				started.add(descriptor.dimensions.width);
				Uninterruptibles.awaitUninterruptibly(descriptor.dimensions.width == 1 ? firstSlot : secondSlot);
				return super.getPreview(descriptor);
			}
		};
		FolioPreviewProvider provider = createProvider(memoryCache, diskCache);
		Folio folio = ModelTestModule.createGraph().get(FolioFactory.class).createFolio(FolioTest.metadata());
		// One shared in-view generator hands out successive priorities, one per in-view submit.
		PreviewLoadPriority.PreviewLoadPriorityGenerator inView = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);

		// Two covers in view take both disk slots, and two prefetches wait behind them
		provider.submit(provider.getPreviewFuture(new PreviewDescriptor(folio, Orientation.PORTRAIT, 1), inView.getNextPriority()));
		provider.submit(provider.getPreviewFuture(new PreviewDescriptor(folio, Orientation.PORTRAIT, 2), inView.getNextPriority()));
		// Two polls confirm that widths 1 and 2 have both started and so hold both slots.
		assertNotNull(started.poll(10, TimeUnit.SECONDS));
		assertNotNull(started.poll(10, TimeUnit.SECONDS));
		// Width 3 is queued for the memory prefetch and width 4 for the disk prefetch, width 3
		// first.
		provider.submit(provider.getPreviewFuture(new PreviewDescriptor(folio, Orientation.PORTRAIT, 3),
				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE).getNextPriority()));
		provider.submit(provider.getPreviewFuture(new PreviewDescriptor(folio, Orientation.PORTRAIT, 4),
				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE).getNextPriority()));
		// The disk-prefetched cover comes into view
		provider.submit(provider.getPreviewFuture(new PreviewDescriptor(folio, Orientation.PORTRAIT, 4), inView.getNextPriority()));

		// Opening secondSlot lets width 2 finish and frees its slot. The next load must then be
		// width 4, which was resubmitted in view, ahead of width 3, which was queued before it.
		secondSlot.countDown();
		assertEquals(Integer.valueOf(4), started.poll(10, TimeUnit.SECONDS));
		// Frees width 1's load so that no worker thread stays blocked after the test.
		firstSlot.countDown();
	}
}
