package com.rennovan.informes.android.sf.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.jcip.annotations.GuardedBy;

/**
 * Class that handles scheduling and running of a set of {@link Runnable}
 * instances. The {@code TaskScheduler} ensures that the running tasks do not
 * exceed a maximum number by queuing the extra tasks and sending them to the
 * {@link Executor} when there is capacity to run. This queue monitoring occurs
 * on the task completion thread. Ergo, when the number of running tasks
 * shrinks, the scheduler starts new tasks on the calling thread.
 * 
 * At this time, the scheduler does not allow re-positioning of tasks in its
 * queue.
 * 
 */
public class TaskScheduler
{
    //Members
    /** The set of tasks that are currently running */
    @GuardedBy("this")
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();

    /** Specifies whether or not pending tasks should be paused */
    @GuardedBy("this")
    private boolean _isPaused = false;

    /** 
     * The mapping from an object running on the {@link Executor} - which is 
     * likely an internal wrapper class - and its handling task. 
     */
    @GuardedBy("this")
    private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = 
            new LinkedHashMap<Runnable, ListenableFuture<Void>>();
    
    /** The underlying task executor */
    private final Executor _executor;

    /**
     * The queue of tasks that are not currently running but will be run once
     * there is capacity to run them.
     */
    private final BlockingQueue<Runnable> _queue;

    /** The maximum number of tasks that can run simultaneously */
    private final int _maxSimultaneousTasks;

    /**
     * Creates a new {@code TaskScheduler}.
     * 
     * @param executor
     *            The executor
     * @param queue
     *            The pending operation queue
     * @param maxSimultaneousTasks
     *            The maximum number of tasks that can be run at the same time
     */
    TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
        // With a limit below 1 nothing could ever start, and every scheduled task would stay
        // queued forever.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }
    
    /** 
     * Creates a new {@code TaskScheduler}.
     *  
     * @param executor
     *            The executor
     * @param maxSimultaneousTasks
     *            The maximum number of tasks that can be run at the same time
     */
    public TaskScheduler(Executor executor, int maxSimultaneousTasks) {
        // LinkedBlockingQueue is unbounded by default, so add() in schedule() always accepts
        // pending tasks.
        this(executor, new LinkedBlockingQueue<Runnable>(), maxSimultaneousTasks);
    }
    
    /**
     * Schedules a {@link Runnable} to be run on the {@link Executor} associated
     * with the {@code TaskScheduler}. The task will be run immediately if doing
     * so keeps the total number of running tasks below the maximum allowed.
     * Otherwise, the task is automatically put on the scheduler's task queue
     * and will be run at a later time.
     * 
     * @param task
     *            The task to schedule
     */
    public synchronized void schedule(Runnable task) {
        // A paused scheduler queues tasks even when a slot is free; resume() starts them later.
        if (hasCapacityToRun() && !_isPaused) {
            final ListenableFutureTask<Void> wrapper = wrap(task);
            // Both structures are filled before execute(), so a task that finishes at once, even
            // on the calling thread, finds its entries for onTaskComplete to remove.
            _taskToWrapper.put(task, wrapper);
            _runningTasks.add(task);

            _executor.execute(wrapper);
        } else {
            // add() throws rather than blocks when the queue is full.
            _queue.add(task);
        }
    }
    
    /**
     * Resumes execution of pending tasks if the scheduler is currently paused.
     * If the scheduler is has capacity and does not contain a running task,
     * this method will begin running tasks in the queue. Otherwise, this method
     * has no effect.
     */
    public synchronized void resume() {
        if (_isPaused) {
            _isPaused = false;
            // Queued tasks are started until the running limit is reached.
            while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
                runNextTask();
            }
        }
    }

    /**
     * Pauses execution of this scheduler. Already running tasks will continue
     * on until execution, but the scheduler will not start any pending
     * tasks until {@link #resume()} is called. Instances of
     * {@link TaskScheduler} are not paused by default.
     */
    public synchronized void pause() {
        _isPaused = true;
    }

    /**
     * Gets whether or not this scheduler is paused.
     * 
     * @return True, if this scheduler is paused, false otherwise.
     */
    public synchronized boolean isPaused() {
        return _isPaused;
    }

    /**
     * Attempts to cancel execution of the given task. If the task is currently
     * running on the {@link Executor}, done according to
     * {@link Future#cancel(boolean)}'s definition.
     * 
     * @param task
     *            The task to cancel
     */
    public synchronized void cancel(Runnable task) {
        // Only running tasks have a wrapper. A task still in the queue is removed from the
        // queue. Cancelling completes the wrapper, whose listener frees the slot.
        final ListenableFuture<Void> future = _taskToWrapper.get(task);
        if (future != null) {
            future.cancel(true);
        } else {
            _queue.remove(task);
        }
    }

    /**
     * Cancels execution of all remaining tasks. Queued tasks will be removed
     * and all running tasks will be canceled.
     */
    public synchronized void cancelAll() {
        // The queue is cleared first, so the completion listeners fired by the cancels below find
        // nothing to start.
        _queue.clear();

        // Attempt to cancel currently running items
        final Iterator<Runnable> taskIt = _runningTasks.iterator();
        while (taskIt.hasNext()) {
            final ListenableFuture<Void> future = _taskToWrapper.get(taskIt.next());
            // The task is removed through the iterator before cancel(). The listener may run
            // inline and remove it from the same set, which would otherwise break the iteration.
            taskIt.remove();

            future.cancel(true);
        }
    }

    /* Package */synchronized Set<Runnable> getRunningTasks() {
        // A copy lets callers iterate without holding the scheduler's lock.
        return new LinkedHashSet<Runnable>(_runningTasks);
    }

    /* Package */synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Runs on whichever thread completes the wrapper: the worker thread, or the thread calling
     * cancel. The next queued task is started from that thread.
     */
    private synchronized void onTaskComplete(Runnable task) {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // The result is null because the wrapper only signals completion.
        final ListenableFutureTask<Void> future = ListenableFutureTask.create(task, null);
        // The same-thread executor runs the listener inline, as soon as the future completes, on
        // the completing thread.
        future.addListener(new Runnable() {

            @Override
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());

        return future;
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            // poll() returns null on an empty queue, leaving the scheduler idle.
            final Runnable task = _queue.poll();
            if (task != null) {
                schedule(task);
            }
        }
    }
}
