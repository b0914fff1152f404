/*
 * Drives both schedulers through a fake Executor that only records each Runnable it gets, so a
 * test decides when a task ends by calling run() on it by hand. Each test task appends its name to
 * _ran, which gives the order they ran in. Running a recorded Runnable can start the next task and
 * can add nothing when the task was cancelled, so the scheduler hands over its own wrapper rather
 * than the raw task. The tests rely on this to check the limit, pause and resume, cancelling and
 * priority order.
 */
package com.rennovan.informes.android.sf.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** The task schedulers: TaskScheduler and PrioritizedTaskScheduler. */
public class TaskSchedulerTest {
	/**
	 * Runnables handed to the fake executor, in hand-off order; nothing here runs until a test
	 * calls run().
	 */
	private final List<Runnable> _started = new ArrayList<Runnable>();
	private final Executor _executor = new Executor() {
		@Override
		public void execute(final Runnable command) {
			_started.add(command);
		}
	};
	private final List<String> _ran = new ArrayList<String>();

	private Runnable task(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				_ran.add(name);
			}
		};
	}

	@Test
	public void runsNoMoreThanTheLimitAndStartsTheNextWhenOneEnds() {
		final TaskScheduler scheduler = new TaskScheduler(_executor, 1);
		scheduler.schedule(task("a"));
		scheduler.schedule(task("b"));
		// With a limit of 1, b waits in the queue.
		assertEquals(1, _started.size());
		_started.get(0).run();
		// Ending a frees the slot, and b is handed over within that same run() call.
		assertEquals(2, _started.size());
		_started.get(1).run();
		assertEquals(List.of("a", "b"), _ran);
	}

	@Test
	public void pauseHoldsQueuedTasksAndCancelAllDropsThem() {
		final TaskScheduler scheduler = new TaskScheduler(_executor, 2);
		scheduler.pause();
		scheduler.schedule(task("a"));
		assertEquals(0, _started.size());
		scheduler.resume();
		// Pause held the task back even though a slot was free.
		assertEquals(1, _started.size());

		scheduler.pause();
		scheduler.schedule(task("b"));
		scheduler.cancelAll();
		scheduler.resume();
		_started.get(0).run();
		assertEquals(1, _started.size());
		// b was dropped, so resume started nothing. Running a's runnable, which had already been
		// handed over, added nothing to _ran, so cancelAll also stopped a.
		assertEquals(List.of(), _ran);
	}

	/**
	 * The queue takes any number of tasks, a resume starts as many as the limit allows, and a
	 * cancelled task that was still queued never runs.
	 */
	@Test
	public void manyQueuedTasksResumeUpToTheLimitAndACancelledOneNeverRuns() {
		final TaskScheduler scheduler = new TaskScheduler(_executor, 2);
		scheduler.pause();
		for (int i = 0; i < 12; i++) {
			scheduler.schedule(task("t" + i));
		}
		final Runnable cancelled = task("cancelled");
		scheduler.schedule(cancelled);
		scheduler.cancel(cancelled);
		scheduler.resume();
		// Only the limit of 2 starts at resume; each task that ends starts the next, and
		// runAllStarted picks these up.
		assertEquals(2, _started.size());
		runAllStarted();
		assertEquals(12, _ran.size());
		assertFalse(_ran.contains("cancelled"));
	}

	/**
	 * The size is read on every pass, so runnables that are started while earlier ones run also
	 * get run.
	 */
	private void runAllStarted() {
		for (int i = 0; i < _started.size(); i++) {
			_started.get(i).run();
		}
	}

	@Test
	public void queuedTasksRunLowestPriorityFirstNullLastTiesInOrder() {
		final PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		// The free slot takes 9 at once. The queued tasks then run lowest value first, ties in the
		// order they were scheduled, and null last.
		scheduler.schedule(task("running"), 9);
		scheduler.schedule(task("null"), null);
		scheduler.schedule(task("five"), 5);
		scheduler.schedule(task("one-a"), 1);
		scheduler.schedule(task("one-b"), 1);
		runAllStarted();
		assertEquals(List.of("running", "one-a", "one-b", "five", "null"), _ran);
	}

	@Test
	public void higherPriorityTakesTheSlotOfALowerOneWhenPreemptionIsAllowed() {
		final PrioritizedTaskScheduler<Integer> scheduler =
				new PrioritizedTaskScheduler<Integer>(_executor, 1, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		scheduler.schedule(task("low"), 5);
		scheduler.schedule(task("high"), 1);
		scheduler.schedule(task("lower"), 7);
		runAllStarted();
		// high runs ahead of low even though low was scheduled first and held the only slot; low
		// still runs, and before lower.
		assertEquals(List.of("high", "low", "lower"), _ran);
	}

	@Test
	public void cancelAllDropsQueuedAndRunningTasks() {
		final PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		scheduler.schedule(task("running"), 1);
		scheduler.schedule(task("queued"), 2);
		scheduler.cancelAll();
		runAllStarted();
		assertEquals(List.of(), _ran);
		// A task scheduled after cancelAll still runs, so the scheduler stays usable.
		scheduler.schedule(task("after"), null);
		runAllStarted();
		assertEquals(List.of("after"), _ran);
	}
}
