/*
 * Runs overlay action runnables on an executor with a fixed number in flight at most, and queues
 * the rest in arrival order. Each started runnable is wrapped in a future whose completion
 * listener frees its slot and starts the next queued one, so completions drive the queue. Tasks
 * carry an overlay id and event type so they can be cancelled selectively. Pausing stops new
 * starts while running tasks continue.
 */
package com.rennovan.informes.android.sf.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.jcip.annotations.GuardedBy;

class OverlayActionTaskScheduler {
	
	private final Executor _executor;
	private final int _maxSimultaneousTasks;
	
	private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
	@GuardedBy("this")
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
	@GuardedBy("this")
	private boolean _isPaused = false;
	@GuardedBy("this")
	private Map< Runnable,Wrapper > _runnableToWrapper = new LinkedHashMap<Runnable,Wrapper>();
	
	public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException("Must be able to run at least 1 task!");
		}
		_executor = executor;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}
	
	/**
	 * Starts the runnable at once only when a slot is free and the scheduler is not paused;
	 * otherwise the runnable waits in the queue. With a limit of 2, the first two calls execute
	 * and the third is queued until one of them finishes and its listener calls onTaskComplete.
	 */
	public synchronized void schedule(final Runnable runnable, String id, OnEventOverlayBinding.Type event) {
		if (hasCapacityToRun() && !_isPaused) {
			final Wrapper wrapped = wrap(runnable, id, event);
			_runnableToWrapper.put(runnable, wrapped);
			_runningTasks.add(runnable);
			_executor.execute(wrapped.task);
		} else {
			// Offer on this queue fails only when the queue is full, and in that case the runnable
			// is dropped after logging.
			if (!_queue.offer(new QueuedRunnable(runnable, id, event))) {
				DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
			}
		}
	}
	
	/**
	 * Starts only one queued task directly; further queued tasks start as running ones complete.
	 */
	public synchronized void resume() {
		if (_isPaused) {
			_isPaused = false;
			runNextTask();
		}
	}
	
	public synchronized void pause() {
		_isPaused = true;
	}
	
	public synchronized boolean isPaused() {
		return _isPaused;
	}
	
	/**
	 * Queued matches are dropped before running ones are cancelled, so the completion listener
	 * fired by each cancel cannot start a queued task with this id. The running set is copied
	 * because entries are removed from it inside the loop.
	 */
	public synchronized void cancelTasksById(String id) {
		Iterator<QueuedRunnable> it = _queue.iterator();
		while (it.hasNext()) {
			QueuedRunnable qtask = it.next();
			if (qtask.id.equals(id)) {
				it.remove();
			}
		}
		Iterator<Runnable> rit = new ArrayList<Runnable>(_runningTasks).iterator();
		while (rit.hasNext()) {
			Runnable task = rit.next();
			Wrapper wtask = _runnableToWrapper.get(task);
			if (wtask != null && wtask.id.equals(id)) {
				_runnableToWrapper.remove(task);
				_runningTasks.remove(task);
				wtask.cancel();
			}
		}
	}
	
	public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event) {
		Iterator<QueuedRunnable> it = _queue.iterator();
		while (it.hasNext()) {
			QueuedRunnable qtask = it.next();
			if (qtask.id.equals(id) && qtask.event == event) {
				it.remove();
			}
		}
		Iterator<Runnable> rit = new ArrayList<Runnable>(_runningTasks).iterator();
		while (rit.hasNext()) {
			Runnable task = rit.next();
			Wrapper wtask = _runnableToWrapper.get(task);
			if (wtask != null && wtask.id.equals(id) && wtask.event == event) {
				_runnableToWrapper.remove(task);
				_runningTasks.remove(task);
				wtask.cancel();
			}
		}
	}
	
	/**
	 * Clearing the queue first leaves nothing for the listeners fired by each cancel to start.
	 */
	public synchronized void cancelAll() {
		_queue.clear();
		Iterator<Runnable> rit = _runningTasks.iterator();
		while (rit.hasNext()) {
			Runnable task = rit.next();
			Wrapper wtask = _runnableToWrapper.get(task);
			rit.remove();
			if (wtask != null) {
				wtask.cancel();
			}
		}
		_runnableToWrapper.clear();
	}
	
	private synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}
	
	private synchronized void onTaskComplete(Runnable runnable, String id) {
		_runnableToWrapper.remove(runnable);
		_runningTasks.remove(runnable);
		runNextTask();
	}
	
	/**
	 * The listener runs on whichever thread completes or cancels the future, through the direct
	 * executor. It is keyed by the original runnable so that onTaskComplete can find that
	 * runnable's entries.
	 */
	private synchronized Wrapper wrap(final Runnable runnable, final String id, OnEventOverlayBinding.Type event) {
		ListenableFutureTask<Void> wtask = ListenableFutureTask.create(runnable, null);
		wtask.addListener(new Runnable() {
			public void run() {
				OverlayActionTaskScheduler.this.onTaskComplete(runnable, id);
			}},
			MoreExecutors.directExecutor());
		return new Wrapper(wtask, id, event);
	}
	
	/**
	 * Delegates to schedule, which rechecks capacity, so a polled task that finds no free slot
	 * goes back to the tail of the queue.
	 */
	private synchronized void runNextTask() {
		if (!_isPaused) {
			QueuedRunnable task = _queue.poll();
			if (task != null) {
				schedule(task.runnable, task.id, task.event);
			}
		}
	}
	
	private static final class Wrapper {
		final ListenableFutureTask<Void> task;
		final String id; 
		final OnEventOverlayBinding.Type event;
		Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
			this.task = task;
			this.id = id;
			this.event = event;
		}
		void cancel() {
			task.cancel(true);
		}
	}
	
	private static final class QueuedRunnable {
		final Runnable runnable;
		final String id;
		final OnEventOverlayBinding.Type event;
		QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
			this.runnable = runnable;
			this.id = id;
			this.event = event;
		}
	}
}
