package com.rennovan.informes.android.sf.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.HorizontalJustification;
import com.rennovan.informes.android.sf.foliomodel.ScalingBehavior;
import com.rennovan.informes.android.sf.foliomodel.VerticalJustification;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Renders an asset into a ref-counted bitmap. renderAsync runs render() as a task of the
 * renderer's scheduler, at the load priority last set. The settings below do nothing here;
 * renderers that scale, take a viewport or place an overlay override them.
 */
public abstract class AbstractRenderer
{
    private final PrioritizedTaskScheduler<LoadPriority> _scheduler;

    private LoadPriority _loadPriority = null;

    /**
     * The latest task from renderAsync, which cancel() stops.
     */
    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> scheduler)
    {
        _scheduler = scheduler;
    }

    /**
     * Renders the asset on the calling thread. The caller owns the one reference of the result.
     */
    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException;

    /**
     * Schedules render(). The callback runs on the thread that completes the task: a worker thread,
     * or the thread that cancels it (onFailure with a CancellationException). Its onSuccess owns
     * the result and must release it.
     */
    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback)
    {
        final AtomicReference<ListenableFutureTask<RefCountedBitmap>> task = new AtomicReference<ListenableFutureTask<RefCountedBitmap>>();
        final ListenableFutureTask<RefCountedBitmap> renderTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>()
        {
            @Override
            public RefCountedBitmap call() throws Exception
            {
                final RefCountedBitmap bitmap = render();
                // A task cancelled while it rendered drops its result, so no callback would release it.
                if (bitmap != null && task.get().isCancelled())
                {
                    bitmap.release();
                }
                return bitmap;
            }
        });
        task.set(renderTask);

        Futures.addCallback(renderTask, callback, MoreExecutors.directExecutor());

        _renderTask = renderTask;
        _scheduler.schedule(renderTask, _loadPriority);

        return renderTask;
    }

    /**
     * The priority of the next renderAsync. A render already scheduled keeps its place.
     */
    public synchronized void setLoadPriority(LoadPriority loadPriority)
    {
        _loadPriority = loadPriority;
    }

    /**
     * Cancels the latest render: a queued one never runs, a running one is interrupted.
     */
    public synchronized void cancel()
    {
        if (_renderTask != null)
        {
            _renderTask.cancel(true);
            _renderTask = null;
        }
    }

    public boolean isViewportScalable()
    {
        return false;
    }

    public void setScalingFactor(float anchorScalingFactor, float scalingFactor)
    {
    }

    public void setViewport(Rect viewport)
    {
    }

    public Rect getViewport()
    {
        return null;
    }

    public void setContentDeclaredSize(Dimension size)
    {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior)
    {
    }

    public void setWindowSize(Dimension windowSize)
    {
    }

    public void setHorizontalJustification(HorizontalJustification horizontalJustification)
    {
    }

    public void setVerticalJustification(VerticalJustification verticalJustification)
    {
    }

    /**
     * Frees what the renderer keeps between renders.
     */
    public void unload()
    {
    }
}
