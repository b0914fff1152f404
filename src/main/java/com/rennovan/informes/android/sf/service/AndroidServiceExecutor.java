package com.rennovan.informes.android.sf.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link Executor} implementation which utilizes the {@link AndroidService} to execute submitted
 * tasks.
 * <p/>
 * The {@link AndroidService} maintains a reference to an {@link Executor} which it uses to execute
 * the tasks. The {@link Executor} adds submitted tasks to an internal queue and will create a
 * connection the {@link AndroidService} if none exists. Once a connection is established it delegates
 * the task to the service for execution. Additionally, the {@link AndroidService} executor
 * maintains a list of all running tasks and will disconnect from the service when they have all
 * been executed.
 */
public final class AndroidServiceExecutor implements Executor {

    /**
     * The maximum number of worker threads which may execute.
     * <p/>
     * A maximum of 2147483647 worker threads allows the {@link Executor} to keep growing.
     *
     * @see java.util.concurrent.ThreadPoolExecutor
     */
    private static final int MAX_WORKER_THREADS = (1 << 31) - 1;

    /**
     * Callback which is executed when this object has been bound to the {@link AndroidService}
     */
    private ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the bound service is lost. It drops the reference and restores a queue
            // so that later execute calls buffer again.
            releaseService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only works for a local binding, where the binder is this process's
            // AndroidService.Binder.
            handleServiceConnected(AndroidService.Binder.class.cast(binder).getService());
        }
    };

    /**
     * Callback which is executed when an initialized task has completed execution
     */
    private final Signal.Handler<Runnable> _executedHandler = new Signal.Handler<Runnable>() {
        @Override
        public void onDispatch(Runnable value) {
            handleExecutionComplete(value);
        }
    };

    /**
     * Application context utilized for {@link AndroidService} binding
     */
    private final Context _context;

    /**
     * {@link AndroidService} instance to which this object is connected.
     * <p/>
     * This is set to {@code null} when this object has no connection.
     */
    private AndroidService _service = null;

    /**
     * Maintains a list of {@link Runnable} tasks which must be handed off to the {@link
     * AndroidService} for execution after the service is bound.
     * <p/>
     * This is set to {@code null} after this object has connected to the service
     */
    private BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<>();

    /**
     * Container for the currently executing {@link Runnable} tasks
     * <p/>
     * This is the primary means for determining when this object should detach from the {@link
     * AndroidService}.
     */
    private Set<Runnable> _runningTasks = new HashSet<>();


    /**
     * Flag indicating whether this object is currently in the process of connecting to the
     * {@link AndroidService}.
     * <p/>
     * This value is necessary so that subsequent requests from the calling code may be queued up
     * without attempting to connect to the {@link AndroidService} multiple times.
     */
    private boolean _connecting = false;

    /**
     * @param context application context to utilize for {@link AndroidService} connection.
     *
     * @throws NullPointerException     if the context is {@code null}
     * @throws IllegalStateException    if the {@link AndroidService} connection cannot be
     *                                  instantiated.
     */
    public AndroidServiceExecutor(Context context) {
        if (context == null) throw new NullPointerException();
        _context = context;
        // Binding happens eagerly, so the constructor throws IllegalStateException if bindService
        // refuses.
        connectToAndroidService();
    }

    /**
     * Queues the specified {@code task} for execution
     * <p/>
     * If the a connection to the {@link AndroidService} is established, the task will be
     * immediately executed.  Otherwise, the task is added to the queue and will execute after
     * connecting to the {@link AndroidService}
     */
    @Override
    public synchronized void execute(Runnable task) {
        // The task is tracked before it is handed over, so the completion handler can tell when
        // the last one finishes. A Runnable submitted twice while running is tracked only once.
        if (_service != null) {
            _runningTasks.add(task);
            _service.execute(task);
        } else {
            // Without a connection the task waits here until handleServiceConnected drains the
            // queue.
            _queue.add(task);

            // Connect to the service if there is no connection Attempt and the object is not
            // currently in the process of connecting
            if (!_connecting)
                connectToAndroidService();
        }
    }

    /**
     * _service must be set before draining, so that each execute call takes the connected branch
     * instead of re-queueing forever.
     */
    private synchronized void handleServiceConnected(AndroidService service) {
        _service = service;
        // The handler is registered before any queued task starts, so no completion is missed.
        _service.getExecutedSignal().add(_executedHandler);

        // Execute all the tasks which have not been fulfilled.
        while (!_queue.isEmpty())
            execute(_queue.remove());

        // While connected, execute never touches the queue; releaseService recreates it.
        _queue = null;
        _connecting = false;
    }

    private synchronized void releaseService() {
        // Unsubscribes so a later service instance does not keep notifying this executor.
        _service.getExecutedSignal().remove(_executedHandler);
        _service = null;
        _queue = new LinkedBlockingQueue<>();
    }

    /**
     * Attempts to establish persistent connection with the {@link AndroidService}. Sets the {@link
     * #_connecting} value to true if the connection may be established.
     * <p/>
     * {@link #_serviceConnection} will be triggered if the bind operation succeeds.
     */
    private synchronized void connectToAndroidService() {
        // Binding is skipped while a service is connected. _connecting is set only after
        // bindService reports success.
        if (_service == null) {
            final Intent intent = new Intent(_context, AndroidService.class);
            if( !_context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE))
                throw new IllegalStateException("Unable to bind to background service!");
            _connecting = true;
        }
    }

    /**
     * Runs on the pool's worker thread through afterExecute. Once no tasks remain the executor
     * unbinds, and the next execute binds again.
     */
    private synchronized void handleExecutionComplete(Runnable task) {
        _runningTasks.remove(task);

        // When there are no additional tasks, disconnect from the service.
        if (_runningTasks.size() == 0) {
            // An explicit unbindService does not trigger onServiceDisconnected, so the reference
            // is released here directly.
            _context.unbindService(_serviceConnection);
            releaseService();
        }
    }

    public static final class AndroidService extends Service {

        private final Binder _binder = new Binder();

        /**
         * Core size 0 with a SynchronousQueue means each task goes straight to an idle thread or a
         * new one. Idle threads die after 60 seconds, and the thread count is limited only by
         * MAX_WORKER_THREADS.
         */
        private final Executor _executor =
                new ThreadPoolExecutor(0, MAX_WORKER_THREADS, 60L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>()) {
                    @Override
                    protected void afterExecute(Runnable runnable, Throwable t) {
                        // Dispatched on the worker thread that ran the task, including when the
                        // task threw.
                        _executedSignal.dispatch(runnable);
                    }
                };

        private final SignalFactory.SignalImpl<Runnable> _executedSignal;

        /**
         * The platform creates the service through this constructor.
         */
        public AndroidService() {
            this(new SignalFactory());
        }

        public AndroidService(SignalFactory factory) {
            _executedSignal = factory.createSignal();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return _binder;
        }

        public void execute(Runnable task) {
            _executor.execute(task);
        }

        public Signal<Runnable> getExecutedSignal() {
            return _executedSignal;
        }

        public class Binder extends android.os.Binder {
            AndroidService getService() {
                return AndroidService.this;
            }
        }
    }
}
