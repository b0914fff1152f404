/*
 * Serves folio preview bitmaps so that all concurrent requests for one PreviewDescriptor share a
 * single RequestFulfiller, backed by a memory cache, a disk cache and a remote provider. Remote
 * and disk loads are throttled by two prioritized schedulers. Callers build a RequestFuture with
 * getPreviewFuture and pass it to submit, which finds or registers the fulfiller for that
 * descriptor in a concurrent map. When a fulfiller finishes, it leaves the map, and a matching
 * bitmap is cached in the background. The synchronized setters for orientation, widths and folio
 * lists restart the memory and disk prefetchers.
 */
package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.jcip.annotations.GuardedBy;

@Singleton
public class FolioPreviewProvider {

	/**
	 * Each limit is given to its own PrioritizedTaskScheduler, created with preemption allowed, so
	 * at most two remote and two disk loads are scheduled at once.
	 */
	private static final int MAX_SIMULTANEOUS_REMOTE_LOADS = 2;
	private static final int MAX_SIMULTANEOUS_DISK_LOADS = 2;

	/**
	 * Each prefetcher is cancelled before its field is replaced, so this provider keeps at most
	 * one memory and one disk prefetcher started.
	 */
	@GuardedBy("this") private PreviewPrefetcher _memoryCachePrefetcher;
	@GuardedBy("this") private PreviewPrefetcher _diskCachePrefetcher;
	/**
	 * Both lists are null until their first set call, and the done handler treats null as nothing
	 * to cache. The same list object is passed to a new prefetcher.
	 */
	@GuardedBy("this") private List<Folio> _foliosToCacheInMemory = null;
	@GuardedBy("this") private List<Folio> _foliosToCacheOnDisk = null;
	/**
	 * Zero means no width is set for that orientation. Prefetchers need at least one positive
	 * width, and a finished preview is cached only if its width equals the one set for its
	 * orientation.
	 */
	@GuardedBy("this") private int _portraitWidth = 0;
	@GuardedBy("this") private int _landscapeWidth = 0;
	@GuardedBy("this") private Orientation _highPriorityOrientation = null;

	/**
	 * Runs when a fulfiller finishes. It unsubscribes itself so the finished fulfiller holds no
	 * reference back, then uses the two-argument remove so the map entry goes only if it still
	 * points at this fulfiller, leaving any newer one from submit in place.
	 */
	private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {
		@Override
		public void onDispatch(RequestFulfiller.Result value) {
			RequestFulfiller requestFulfiller = value.fulfiller;
			PreviewDescriptor descriptor = requestFulfiller.getDescriptor();
			requestFulfiller.getDoneSignal().remove(this);
			_descriptorToFulfillerMap.remove(descriptor, requestFulfiller);
			RefCountedBitmap refCountedBitmap = value.previewBitmap;
			if(refCountedBitmap != null) {
				// Holds a reference while the checks run. Each cache task retains once more and
				// releases when done. With both caches wanted the count goes +1 here, +2 for the
				// tasks, then -1 below, and each task later drops its own.
				refCountedBitmap.retain();
				// If this preview matches the widths we're currently caching, cache it wherever its folio is wanted.
				synchronized (FolioPreviewProvider.this) {
					// Example: with portrait width 768, a portrait descriptor of width 768
					// matches, but a landscape descriptor fails if the landscape width is still 0.
					if(descriptorMatchesCurrentConfiguration(descriptor)) {
						if(_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio)) {
							cacheInBackgroundThread(refCountedBitmap, descriptor, _memoryCache);
						}
						if(_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio)) {
							cacheInBackgroundThread(refCountedBitmap, descriptor, _diskCache);
						}
					}
				}
				refCountedBitmap.release();
			}
		}
	};

	// Remove a cancelled future from its fulfiller, if one is still in the map.
	private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
		@Override
		public void onDispatch(RequestFuture value) {
			// Only cancelled futures are detached here; completed ones are left alone.
			if(value.isCancelled()) {
				PreviewDescriptor descriptor = value.getDescriptor();
				RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(descriptor);
				if(fulfiller != null) {
					fulfiller.removeRequestFuture(value);
				}
			}
		}
	};

	/**
	 * Entries are added only by putIfAbsent in submit and removed only by the done handler, so
	 * identical concurrent requests join one fulfiller.
	 */
	private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap =
			new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();
	private final PreviewCache _memoryCache;
	private final PreviewCache _diskCache;
	private final PreviewProvider _remoteProvider;
	FolioPreviewProviderDependencyFactory _dependencyFactory;
	SignalFactory _signalFactory;
	BackgroundExecutor _executor;
	private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;

	@Inject
	FolioPreviewProvider(final FolioPreviewProviderDependencyFactory dependencyFactory,
	                     final SignalFactory signalFactory, final BackgroundExecutor executor) {
		_memoryCache = dependencyFactory.createMemoryCache();
		_diskCache = dependencyFactory.createDiskCache();
		_remoteProvider = dependencyFactory.createRemotePreviewProvider();
		_dependencyFactory = dependencyFactory;
		_signalFactory = signalFactory;
		_executor = executor;
		_remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor,
				MAX_SIMULTANEOUS_REMOTE_LOADS, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		_diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor,
				MAX_SIMULTANEOUS_DISK_LOADS, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
	}

	/**
	 * The future starts with an empty RequestCallable, so it produces nothing until a fulfiller
	 * completes it through setFinalResult.
	 */
	public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
		return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
	}

	public void submit(final RequestFuture requestFuture) {
		// The cleanup handler is subscribed before the future reaches any fulfiller, so a
		// cancellation at any later point can detach it.
		requestFuture.getDoneSignal().add(_requestFutureCleanupHandler);
		PreviewDescriptor descriptor = requestFuture.getDescriptor();
		boolean requestAdded = false;
		RequestFulfiller fulfiller = null;
		// Adding a request this way will avoid potential race conditions since requests do not get accepted by the fulfiller
		// once it is finished and a new fulfiller will have to be created and placed in the map.
		while(!requestAdded) {
			while (fulfiller == null) {
				fulfiller = _descriptorToFulfillerMap.get(descriptor);
				if (fulfiller == null) {
					fulfiller = new RequestFulfiller(descriptor, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler,
							_remoteLoadScheduler, _signalFactory);
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
							"[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].",
							android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
					// The done handler is attached before the fulfiller is published, so one that
					// finishes right after insertion is still removed from the map.
					fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
					RequestFulfiller previousFulfiller = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);
					if (previousFulfiller != null) {
						// Something was found in between creating the fulfiller and adding it. To avoid races, we'll just
						// loop again.
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
								"[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.",
								android.os.Process.myTid(), descriptor, System.identityHashCode(previousFulfiller));
						// The losing fulfiller was never in the map, so its handler is detached
						// and the inner loop goes on to pick up the winner.
						fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
						fulfiller = null;
					}
				} else {
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.",
							android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				}
			}
			// A false result ends this pass; the outer loop then runs again and looks up or
			// creates another fulfiller.
			requestAdded = fulfiller.addRequestFuture(requestFuture);
			if(!requestAdded) {
				// The fulfiller already finished and no longer accepts requests, so start over and find a new one.
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
						"[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.",
						android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
				fulfiller = null;
			} else {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].",
						android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
			}
		}
	}

	/**
	 * This always restarts both prefetchers, even when the orientation is unchanged.
	 */
	public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
		_highPriorityOrientation = orientation;
		resetBothPrefetchers();
	}

	public synchronized void setPortraitWidthToCache(int portraitWidth) {
		// A reset happens when no width was set yet or the width changes. For example, 0 to 768
		// resets, 768 to 768 does not, and 0 to 0 still resets because the current value is zero.
		if(_portraitWidth == 0 || _portraitWidth != portraitWidth) {
			_portraitWidth = portraitWidth;
			resetBothPrefetchers();
		}
	}

	public synchronized void setLandscapeWidthToCache(int landscapeWidth) {
		if(_landscapeWidth == 0 || _landscapeWidth != landscapeWidth) {
			_landscapeWidth = landscapeWidth;
			resetBothPrefetchers();
		}
	}

	/**
	 * The caller's list is wrapped, not copied, so later changes to it show through. Only the
	 * memory prefetcher restarts.
	 */
	public synchronized void setFoliosToCacheInMemory(List<Folio> foliosToCacheInMemory) {
		_foliosToCacheInMemory = Collections.synchronizedList(foliosToCacheInMemory);
		resetMemoryPrefetcher();
	}

	public synchronized void setFoliosToCacheOnDisk(List<Folio> foliosToCacheOnDisk) {
		_foliosToCacheOnDisk = Collections.synchronizedList(foliosToCacheOnDisk);
		resetDiskPrefetcher();
	}

	/**
	 * Empties the memory folio list and cancels both prefetchers, so later finished previews are
	 * no longer put in memory. The disk folio list is kept, so the next width or orientation
	 * change restarts disk prefetching.
	 */
	public synchronized void stopCachingAndClearMemoryCache() {
		_foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
		if(_memoryCachePrefetcher != null) {
			_memoryCachePrefetcher.cancel();
		}
		if(_diskCachePrefetcher != null) {
			_diskCachePrefetcher.cancel();
		}
		try {
			_memoryCache.trimCache(_foliosToCacheInMemory);
		} catch(InterruptedException e) {
			// Restore the interrupt flag for the caller
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Cancels any running prefetcher first. A new one starts only if the orientation, a non-empty
	 * folio list and a positive width are all set; otherwise memory prefetching stays off.
	 */
	private synchronized void resetMemoryPrefetcher() {
		if(_memoryCachePrefetcher != null) {
			_memoryCachePrefetcher.cancel();
		}
		if (_highPriorityOrientation != null && _foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0)) {
			_memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, this,
					new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE), _portraitWidth,
					_landscapeWidth, _foliosToCacheInMemory, _highPriorityOrientation);
			_memoryCachePrefetcher.start();
		}
	}

	private synchronized void resetDiskPrefetcher() {
		if(_diskCachePrefetcher != null) {
			_diskCachePrefetcher.cancel();
		}
		if (_highPriorityOrientation != null && _foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0)) {
			_diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache, this,
					new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
					_portraitWidth, _landscapeWidth, _foliosToCacheOnDisk, _highPriorityOrientation);
			_diskCachePrefetcher.start();
		}
	}

	private synchronized void resetBothPrefetchers() {
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}

	private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
		return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth) ||
				(descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
	}

	/**
	 * The lock is held only while the task is submitted. The retain here pairs with the release in
	 * done(), which FutureTask calls on return, exception or cancellation, so a failing write
	 * still drops the reference.
	 */
	private synchronized void cacheInBackgroundThread(final RefCountedBitmap refCountedBitmap,
	                                                  final PreviewDescriptor previewDescriptor,
	                                                  final PreviewCache cache) {
		refCountedBitmap.retain();
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				cache.cachePreview(refCountedBitmap, previewDescriptor);
				return null;
			}
		}) {
			@Override
			protected void done() {
				refCountedBitmap.release();
			}
		};
		_executor.execute(task);
	}

	/**
	 * A future completed from outside by a fulfiller rather than by running its own work. Its done
	 * signal lets the provider detach cancelled requests.
	 */
	public static class RequestFuture extends FutureTask<RefCountedBitmap> {

		private volatile RequestCallable _callable;
		private final PreviewDescriptor _descriptor;
		private final PreviewLoadPriority _priority;
		private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

		RequestFuture(final RequestCallable callable, PreviewDescriptor descriptor,
		              PreviewLoadPriority priority, SignalFactory signalFactory) {
			super(callable);
			_callable = callable;
			_descriptor = descriptor;
			_priority = priority;
			_doneSignal = signalFactory.createSignal();
		}

		/**
		 * Stores the bitmap, then run() calls the callable on this thread, so the future completes
		 * with that value and done() fires. If the future was already cancelled or completed,
		 * run() does nothing. The callable is dropped afterwards.
		 */
		public void setFinalResult(RefCountedBitmap refCountedBitmap) {
			_callable.setFinalResult(refCountedBitmap);
			run();
			_callable = null;
		}

		public PreviewLoadPriority getPriority() {
			return _priority;
		}

		public PreviewDescriptor getDescriptor() {
			return _descriptor;
		}

		public Signal<RequestFuture> getDoneSignal() {
			return _doneSignal;
		}

		@Override
		protected void done() {
			super.done();
			_doneSignal.dispatch(this);
		}
	}

	/**
	 * call() returns whatever bitmap was set before run(), or null if none was.
	 */
	static class RequestCallable implements Callable<RefCountedBitmap> {

		private volatile RefCountedBitmap _refCountedBitmap = null;

		@Override
		public RefCountedBitmap call() throws Exception {
			return _refCountedBitmap;
		}

		public void setFinalResult(RefCountedBitmap refCountedBitmap) {
			_refCountedBitmap = refCountedBitmap;
		}
	}
}
