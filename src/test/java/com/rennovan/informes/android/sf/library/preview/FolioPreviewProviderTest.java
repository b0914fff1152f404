package com.rennovan.informes.android.sf.library.preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioPreviewProviderTest {

	/**
	 * Every source has the preview, so a fulfiller finishes on the thread that submits to it.
	 */
	private static class EveryPreviewCache implements PreviewCache {
		@Override
		public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
			return new RefCountedBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor) {
		}

		@Override
		public boolean hasPreview(PreviewDescriptor descriptor) {
			return true;
		}

		@Override
		public void trimCache(List<Folio> foliosToKeep) {
		}
	}

	private static Thread submitInBackground(final FolioPreviewProvider provider, final FolioPreviewProvider.RequestFuture future) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				provider.submit(future);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Test
	public void aRequestMeetingAFinishingFulfillerGoesToANewOneOnceTheOldOneIsDone() throws Exception {
		final PreviewCache cache = new EveryPreviewCache();
		SignalFactory signalFactory = new SignalFactory();
		FolioPreviewProviderDependencyFactory dependencyFactory =
				new FolioPreviewProviderDependencyFactory(signalFactory, null, null, null, null, null) {
					@Override
					public PreviewCache createMemoryCache() {
						return cache;
					}

					@Override
					public PreviewCache createDiskCache() {
						return cache;
					}

					@Override
					public PreviewProvider createRemotePreviewProvider() {
						return cache;
					}
				};
		final FolioPreviewProvider provider = new FolioPreviewProvider(dependencyFactory, signalFactory, new BackgroundExecutor());
		Folio folio = ModelTestModule.createGraph().get(FolioFactory.class).createFolio(FolioTest.metadata());
		PreviewDescriptor descriptor = new PreviewDescriptor(folio, Orientation.PORTRAIT, 100);

		// The first request's handler holds its fulfiller after it finished and before its done signal
		final CountDownLatch holding = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		FolioPreviewProvider.RequestFuture first = provider.getPreviewFuture(descriptor, null);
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
		assertTrue(holding.await(10, TimeUnit.SECONDS));
		FolioPreviewProvider.RequestFuture second = provider.getPreviewFuture(descriptor, null);
		Thread submitting = submitInBackground(provider, second);
		Thread.sleep(300);
		release.countDown();

		finishing.join(10000);
		submitting.join(10000);
		assertFalse("a request spins on the finished fulfiller", submitting.isAlive());
		assertNotNull(second.get(1, TimeUnit.SECONDS));
		FolioPreviewProvider.RequestFuture third = provider.getPreviewFuture(descriptor, null);
		submitting = submitInBackground(provider, third);
		submitting.join(10000);
		assertFalse("a later request spins on the finished fulfiller", submitting.isAlive());
		assertNotNull(third.get(1, TimeUnit.SECONDS));
	}
}
