package com.rennovan.informes.android.sf.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
/**
 * Singleton wrapper around a {@link Executor} instance, shared by background
 * operations throughout the application.
 * 
 */
public class BackgroundExecutor implements Executor
{
    // Members
    /** The underlying cached thread pool */
    private Executor _instance;

    @Inject
    public BackgroundExecutor()
    {
        // A cached pool creates threads on demand and reuses idle ones, so a task never waits for
        // a free thread.
        _instance = Executors.newCachedThreadPool();
    }

    @Override
    public void execute(Runnable task)
    {
        _instance.execute(task);
    }
}
