package com.rennovan.informes.android.sf.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link TaskScheduler} whose pending tasks wait in priority order. A priority that compares
 * lower runs first (the natural order of {@code P}); a null priority runs after every other, and
 * equal priorities run in the order they were scheduled.
 * <p>
 * With {@link PreemptionOptions#ALLOWED}, a task scheduled while every slot is busy takes the slot
 * of the running task with the lowest priority, if its own priority is higher: that task is
 * cancelled (its thread interrupted) and queued again with its priority, to run from the start
 * once it is its turn. A preempted task should therefore stop when interrupted and be safe to run
 * again.
 *
 * @param <P> The priority type
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> extends TaskScheduler
{
    /**
     * Whether a higher-priority task may take the place of a running one.
     */
    public enum PreemptionOptions
    {
        ALLOWED,
        NOT_ALLOWED
    }

    /** Initial size of the backing priority queue */
    private static final int QUEUE_INITIAL_CAPACITY = 11;

    /** Hands out the scheduling order that breaks ties between equal priorities */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final PreemptionOptions _preemptionOptions;

    /**
     * Creates a scheduler that never preempts running tasks.
     *
     * @param executor
     *            The executor
     * @param maxSimultaneousTasks
     *            The maximum number of tasks that can be run at the same time
     */
    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks)
    {
        this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemptionOptions)
    {
        super(executor, new PriorityBlockingQueue<Runnable>(QUEUE_INITIAL_CAPACITY, new TaskComparator()), maxSimultaneousTasks);
        _preemptionOptions = preemptionOptions;
    }

    /**
     * Schedules a task with the given priority (null for the lowest). It runs at once if there is
     * capacity, or preempts a lower-priority running task if allowed; otherwise it is queued.
     */
    public synchronized void schedule(Runnable task, P priority)
    {
        final PrioritizedTask<P> prioritizedTask = new PrioritizedTask<P>(task, priority, SEQUENCE.getAndIncrement());

        if (!hasCapacityToRun() && !isPaused() && _preemptionOptions == PreemptionOptions.ALLOWED)
        {
            preemptFor(prioritizedTask);
        }
        else
        {
            super.schedule(prioritizedTask);
        }
    }

    /**
     * Schedules a task with the lowest priority. Tasks the scheduler takes from its own queue come
     * back here already prioritized.
     */
    @Override
    public synchronized void schedule(Runnable task)
    {
        if (task instanceof PrioritizedTask)
        {
            super.schedule(task);
        }
        else
        {
            schedule(task, null);
        }
    }

    /**
     * Cancels the given task if it is running.
     */
    @Override
    public synchronized void cancel(Runnable task)
    {
        for (Runnable running : getRunningTasks())
        {
            if (((PrioritizedTask<?>) running)._task == task)
            {
                super.cancel(running);
            }
        }
    }

    private void preemptFor(PrioritizedTask<P> task)
    {
        // Find the running task with the lowest priority.
        PrioritizedTask<P> victim = null;
        for (Runnable running : getRunningTasks())
        {
            @SuppressWarnings("unchecked")
            final PrioritizedTask<P> candidate = (PrioritizedTask<P>) running;
            if (victim == null || comparePriorities(candidate._priority, victim._priority) > 0)
            {
                victim = candidate;
            }
        }

        // Both are queued first; cancelling the victim frees its slot, and the freed slot takes
        // the head of the queue, which is the new task.
        super.schedule(task);
        if (victim != null && comparePriorities(task._priority, victim._priority) < 0 && victim.preempt())
        {
            super.schedule(new PrioritizedTask<P>(victim._task, victim._priority, victim._sequence));
            super.cancel(victim);
        }
    }

    /**
     * Natural order of the priorities, with null after everything else.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int comparePriorities(Object lhs, Object rhs)
    {
        if (lhs == null)
        {
            return rhs == null ? 0 : 1;
        }
        if (rhs == null)
        {
            return -1;
        }
        return ((Comparable) lhs).compareTo(rhs);
    }

    /**
     * Orders the queue: by priority, then by scheduling order.
     */
    private static class TaskComparator implements Comparator<Runnable>
    {
        @Override
        public int compare(Runnable lhs, Runnable rhs)
        {
            final PrioritizedTask<?> left = (PrioritizedTask<?>) lhs;
            final PrioritizedTask<?> right = (PrioritizedTask<?>) rhs;
            final int result = comparePriorities(left._priority, right._priority);
            return result != 0 ? result : Long.compare(left._sequence, right._sequence);
        }
    }

    /**
     * A scheduled task with its priority. It runs its task once, unless it is preempted first.
     */
    private static class PrioritizedTask<P> implements Runnable
    {
        private static final int WAITING = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;
        private static final int PREEMPTED = 3;

        final Runnable _task;
        final P _priority;
        final long _sequence;
        private final AtomicInteger _state = new AtomicInteger(WAITING);

        PrioritizedTask(Runnable task, P priority, long sequence)
        {
            _task = task;
            _priority = priority;
            _sequence = sequence;
        }

        @Override
        public void run()
        {
            if (_state.compareAndSet(WAITING, RUNNING))
            {
                try
                {
                    _task.run();
                }
                finally
                {
                    _state.compareAndSet(RUNNING, DONE);
                }
            }
        }

        /**
         * Marks the task preempted unless it has already finished.
         *
         * @return True if the task had not finished and must run again.
         */
        boolean preempt()
        {
            return _state.compareAndSet(WAITING, PREEMPTED) || _state.compareAndSet(RUNNING, PREEMPTED);
        }
    }
}
