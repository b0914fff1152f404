package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

/**
 * Loads one preview for every request future attached to it: from the memory cache at once, else
 * from the disk cache on the disk scheduler, else from the remote provider on the remote scheduler.
 * Each load is scheduled at the highest priority among the attached futures. Every future then gets
 * its own reference to the bitmap (null if no source had it) and the done signal carries the
 * result. A finished fulfiller takes no more futures, and refuses one only once its done signal has
 * been dispatched, so the provider has unmapped it by then; one whose futures are all removed stops and
 * finishes without a bitmap.
 */
public class RequestFulfiller {

	public static class Result {
		public final RequestFulfiller fulfiller;
		/**
		 * Null when no source had the preview. Valid only while the done signal is dispatched;
		 * a handler that keeps it retains it.
		 */
		public final RefCountedBitmap previewBitmap;

		Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
			this.fulfiller = fulfiller;
			this.previewBitmap = previewBitmap;
		}
	}

	private final PreviewDescriptor _descriptor;
	private final PreviewCache _memoryCache;
	private final PreviewCache _diskCache;
	private final PreviewProvider _remoteProvider;
	private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
	private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	private final SignalFactory.SignalImpl<Result> _doneSignal;

	@GuardedBy("this") private final List<FolioPreviewProvider.RequestFuture> _requestFutures =
			new ArrayList<FolioPreviewProvider.RequestFuture>();
	@GuardedBy("this") private boolean _started = false;
	@GuardedBy("this") private boolean _finished = false;
	@GuardedBy("this") private boolean _doneDispatched = false;
	/**
	 * The load scheduled last, with the scheduler it was given to.
	 */
	@GuardedBy("this") private Runnable _currentLoad = null;
	@GuardedBy("this") private PrioritizedTaskScheduler<PreviewLoadPriority> _currentScheduler = null;
	/**
	 * Whether the load scheduled last has begun to run.
	 */
	@GuardedBy("this") private boolean _currentLoadStarted = false;

	public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache,
	                        PreviewProvider remoteProvider,
	                        PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
	                        PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
	                        SignalFactory signalFactory) {
		_descriptor = descriptor;
		_memoryCache = memoryCache;
		_diskCache = diskCache;
		_remoteProvider = remoteProvider;
		_diskLoadScheduler = diskLoadScheduler;
		_remoteLoadScheduler = remoteLoadScheduler;
		_doneSignal = signalFactory.createSignal();
	}

	public PreviewDescriptor getDescriptor() {
		return _descriptor;
	}

	public Signal<Result> getDoneSignal() {
		return _doneSignal;
	}

	/**
	 * The first future attached starts the load; a memory cache hit finishes it on the calling
	 * thread. A later future of a higher priority moves a load that has not begun up to it.
	 *
	 * @return false if this fulfiller has finished and the future was not attached
	 */
	public boolean addRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
		Runnable load = null;
		PrioritizedTaskScheduler<PreviewLoadPriority> scheduler = null;
		PreviewLoadPriority priority = requestFuture.getPriority();
		synchronized (this) {
			boolean interrupted = false;
			while (_finished && !_doneDispatched) {
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			if (_finished) {
				return false;
			}
			PreviewLoadPriority highest = getHighestPriority();
			_requestFutures.add(requestFuture);
			if (_started) {
				if (_currentLoad == null || _currentLoadStarted || priority == null
						|| (highest != null && priority.compareTo(highest) >= 0)) {
					return true;
				}
				load = _currentLoad;
				scheduler = _currentScheduler;
			} else {
				_started = true;
			}
		}
		if (load != null) {
			scheduler.schedule(load, priority);
			return true;
		}

		RefCountedBitmap refCountedBitmap = null;
		try {
			refCountedBitmap = _memoryCache.getPreview(_descriptor);
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] Memory cache lookup failed.", _descriptor);
		}
		if (refCountedBitmap != null) {
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] Found in the memory cache.", _descriptor);
			finish(refCountedBitmap);
		} else {
			schedule(_diskLoad, _diskLoadScheduler);
		}
		return true;
	}

	/**
	 * Detaches a future. Once none is left the load stops.
	 */
	public void removeRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
		Runnable load;
		PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;
		synchronized (this) {
			if (!_requestFutures.remove(requestFuture) || !_requestFutures.isEmpty() || _finished) {
				return;
			}
			_finished = true;
			load = _currentLoad;
			scheduler = _currentScheduler;
		}
		DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] No requests left, stopping.", _descriptor);
		if (load != null) {
			scheduler.cancel(load);
		}
		dispatchDone(null);
	}

	private void schedule(Runnable load, PrioritizedTaskScheduler<PreviewLoadPriority> scheduler) {
		PreviewLoadPriority priority;
		synchronized (this) {
			if (_finished) {
				return;
			}
			_currentLoad = load;
			_currentScheduler = scheduler;
			_currentLoadStarted = false;
			priority = getHighestPriority();
		}
		scheduler.schedule(load, priority);
	}

	@GuardedBy("this")
	private PreviewLoadPriority getHighestPriority() {
		PreviewLoadPriority highest = null;
		for (FolioPreviewProvider.RequestFuture requestFuture : _requestFutures) {
			PreviewLoadPriority priority = requestFuture.getPriority();
			if (highest == null || (priority != null && priority.compareTo(highest) < 0)) {
				highest = priority;
			}
		}
		return highest;
	}

	/**
	 * A load the scheduler preempted runs again later, even if it went on to its end; it then finds
	 * itself no longer the current load. The current load's first call marks it begun.
	 */
	private synchronized boolean isStale(Runnable load) {
		_currentLoadStarted = _currentLoadStarted || _currentLoad == load;
		return _finished || _currentLoad != load;
	}

	/**
	 * A load the scheduler preempts is interrupted and runs again later, so an interrupted load
	 * only returns.
	 */
	private final Runnable _diskLoad = new Runnable() {
		@Override
		public void run() {
			if (isStale(this)) {
				return;
			}
			RefCountedBitmap refCountedBitmap = null;
			try {
				refCountedBitmap = _diskCache.getPreview(_descriptor);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] Disk cache lookup failed.", _descriptor);
			}
			if (refCountedBitmap != null) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] Found in the disk cache.", _descriptor);
				finish(refCountedBitmap);
			} else {
				schedule(_remoteLoad, _remoteLoadScheduler);
			}
		}
	};

	private final Runnable _remoteLoad = new Runnable() {
		@Override
		public void run() {
			if (isStale(this)) {
				return;
			}
			RefCountedBitmap refCountedBitmap = null;
			try {
				refCountedBitmap = _remoteProvider.getPreview(_descriptor);
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] Loaded from the server.", _descriptor);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] Remote load failed.", _descriptor);
			}
			finish(refCountedBitmap);
		}
	};

	/**
	 * Hands the bitmap to the futures and dispatches the result, then lets go of this fulfiller's
	 * own reference. A future cancelled before it took its reference gives it back here.
	 */
	private void finish(RefCountedBitmap refCountedBitmap) {
		List<FolioPreviewProvider.RequestFuture> requestFutures;
		synchronized (this) {
			if (_finished) {
				if (refCountedBitmap != null) {
					refCountedBitmap.release();
				}
				return;
			}
			_finished = true;
			requestFutures = new ArrayList<FolioPreviewProvider.RequestFuture>(_requestFutures);
		}
		for (FolioPreviewProvider.RequestFuture requestFuture : requestFutures) {
			if (refCountedBitmap != null) {
				refCountedBitmap.retain();
			}
			requestFuture.setFinalResult(refCountedBitmap);
			if (refCountedBitmap != null && requestFuture.isCancelled()) {
				refCountedBitmap.release();
			}
		}
		dispatchDone(refCountedBitmap);
		if (refCountedBitmap != null) {
			refCountedBitmap.release();
		}
	}

	private void dispatchDone(RefCountedBitmap refCountedBitmap) {
		try {
			_doneSignal.dispatch(new Result(this, refCountedBitmap));
		} finally {
			synchronized (this) {
				_doneDispatched = true;
				notifyAll();
			}
		}
	}
}
