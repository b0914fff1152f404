/*
 * A prefetcher runs at most once: start queues one background task, and a repeated start, or a
 * start after cancel, does nothing. The task trims the cache and snapshots the folio list. For
 * each orientation in turn, it builds a descriptor per folio and skips those the cache holds. For
 * every other folio it gets a request future from the provider with the generator's next priority,
 * records it, attaches the done handler and submits it. cancel interrupts the task and cancels the
 * recorded futures. The done handler removes each finished future and releases the bitmap it
 * carried.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.jcip.annotations.GuardedBy;

/**
 * Fills one cache with the previews of a list of folios. In the background it first trims the
 * cache to those folios, then requests, through the preview provider, each preview the cache does
 * not hold: all of the high-priority orientation first, then those of the other, for each
 * orientation whose width is set. The provider caches what arrives; the prefetcher only lets go of
 * the bitmaps its requests receive.
 */
public class PreviewPrefetcher {

	private final PreviewCache _cache;
	private final FolioPreviewProvider _provider;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
	private final int _portraitWidth;
	private final int _landscapeWidth;
	private final List<Folio> _foliosToCache;
	private final Orientation _highPriorityOrientation;
	private final BackgroundExecutor _executor;

	/**
	 * These are futures submitted and not yet done; cancel copies this list and the done handler
	 * removes from it.
	 */
	@GuardedBy("this") private final List<FolioPreviewProvider.RequestFuture> _requestFutures =
			new ArrayList<FolioPreviewProvider.RequestFuture>();
	@GuardedBy("this") private FutureTask<Void> _task = null;
	@GuardedBy("this") private boolean _cancelled = false;

	/**
	 * Releases the bitmap a prefetch request received.
	 */
	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _requestDoneHandler =
			new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
				@Override
				public void onDispatch(FolioPreviewProvider.RequestFuture requestFuture) {
					// The future leaves the list whether it succeeded, failed or was cancelled.
					synchronized (PreviewPrefetcher.this) {
						_requestFutures.remove(requestFuture);
					}
					// The fulfiller gives back the reference of a future cancelled before it took
					// it, so only a future that was not cancelled is read here.
					if (!requestFuture.isCancelled()) {
						try {
							RefCountedBitmap refCountedBitmap = requestFuture.get();
							if (refCountedBitmap != null) {
								// The request's own reference is released; a cached copy holds a
								// separate reference of its own.
								refCountedBitmap.release();
							}
						} catch (InterruptedException e) {
							// Catching the exception cleared the interrupt flag, so it is set
							// again.
							Thread.currentThread().interrupt();
						} catch (ExecutionException e) {
							DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Prefetcher] Request failed.");
						}
					}
				}
			};

	public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider provider,
	                         PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
	                         int portraitWidth, int landscapeWidth, List<Folio> foliosToCache,
	                         Orientation highPriorityOrientation, SignalFactory signalFactory,
	                         BackgroundExecutor executor) {
		_cache = cache;
		_provider = provider;
		_priorityGenerator = priorityGenerator;
		_portraitWidth = portraitWidth;
		_landscapeWidth = landscapeWidth;
		_foliosToCache = foliosToCache;
		_highPriorityOrientation = highPriorityOrientation;
		_executor = executor;
	}

	public synchronized void start() {
		// A started or cancelled prefetcher returns here, so the task is queued at most once.
		if (_task != null || _cancelled) {
			return;
		}
		// The FutureTask lets cancel interrupt the running thread. Interruption ends prefetch
		// through InterruptedException, which is only logged.
		_task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				try {
					prefetch();
				} catch (InterruptedException e) {
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] Interrupted.");
				}
			}
		}, null);
		_executor.execute(_task);
	}

	/**
	 * Stops the background work and cancels the requests made so far.
	 */
	public void cancel() {
		List<FolioPreviewProvider.RequestFuture> requestFutures;
		synchronized (this) {
			// The flag is set under the same lock that prefetch checks before recording a future.
			// A future made after this block is therefore dropped, never recorded or submitted.
			_cancelled = true;
			if (_task != null) {
				_task.cancel(true);
			}
			requestFutures = new ArrayList<FolioPreviewProvider.RequestFuture>(_requestFutures);
		}
		for (FolioPreviewProvider.RequestFuture requestFuture : requestFutures) {
			// Cancelled without interruption and outside the lock, from the copy taken above.
			requestFuture.cancel(false);
		}
	}

	private void prefetch() throws InterruptedException {
		// The trim runs before any request, so previews of unlisted folios are dropped before new
		// ones arrive.
		_cache.trimCache(_foliosToCache);

		List<Folio> folios;
		// This is a second snapshot taken after the trim; if the list changes in between, the two
		// copies can differ.
		synchronized (_foliosToCache) {
			folios = new ArrayList<Folio>(_foliosToCache);
		}
		Orientation lowPriorityOrientation =
				_highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
		prefetch(folios, _highPriorityOrientation);
		prefetch(folios, lowPriorityOrientation);
	}

	private void prefetch(List<Folio> folios, Orientation orientation) throws InterruptedException {
		// A width of 0 or less turns off that orientation; for example, landscapeWidth 0 requests
		// portrait previews only.
		int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
		if (width <= 0) {
			return;
		}
		for (Folio folio : folios) {
			// Checked once per folio. Thread.interrupted clears the flag, and the exception
			// carries the interruption out to run.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, width);
			// The descriptor includes the folio's current server version, so a folio with a newer
			// version misses here and is requested again.
			if (_cache.hasPreview(descriptor)) {
				continue;
			}
			FolioPreviewProvider.RequestFuture requestFuture =
					_provider.getPreviewFuture(descriptor, _priorityGenerator.getNextPriority());
			synchronized (this) {
				// After a cancel the new future is abandoned and this pass ends. The other
				// orientation's pass then ends at its first request too.
				if (_cancelled) {
					return;
				}
				_requestFutures.add(requestFuture);
			}
			// The handler is attached before submit so that it is in place however quickly the
			// request completes.
			requestFuture.getDoneSignal().add(_requestDoneHandler);
			_provider.submit(requestFuture);
		}
		// The count is of all listed folios, including those skipped because the cache held them.
		DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] %s previews of %d folios requested.", orientation, folios.size());
	}
}
