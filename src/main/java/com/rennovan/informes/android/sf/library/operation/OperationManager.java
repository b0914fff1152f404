/*
 * Keeps a signaling map of running operations keyed by id and gives operations that arrive without
 * an id a fresh one. One id is kept computing in the background: the constructor submits a
 * FutureTask that yields "Native-" plus a random UUID, and each generateOperationId call takes
 * that result and submits the next request. registerOperation and operationComplete change the map
 * under the write lock. getCurrentOperations takes the read lock only to return the map itself, so
 * callers receive the live map.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationManager
{
    public static final String NATIVE_OP_TOKEN = "Native-";
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * Replaced only inside generateOperationId, which runs under the write lock that
     * registerOperation holds.
     */
    private FutureTask<String> _uuidRequest = null;

    BackgroundExecutor _executor;

    @Inject
    public OperationManager(BackgroundExecutor executor)
    {
        _executor = executor;
        // _uuidCallable is declared further down, but all field initializers run before this
        // constructor body, so it is already set here.
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        _executor.execute(_uuidRequest);
    }

    public SignalingMap<String, Operation<?>> getCurrentOperations()
    {
        _readLock.lock();
        try
        {
            return _currentOperations;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    void registerOperation(Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            if (operation.getId() == null)
            {
                try
                {
                    // This blocks until the background UUID is ready. Both exceptions are logged
                    // rather than rethrown, so the put below still runs with the id left as it
                    // was.
                    operation.setId(generateOperationId());
                }
                catch (InterruptedException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
                }
                catch (ExecutionException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                }
            }
            _currentOperations.put(operation.getId(), operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    void operationComplete(Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            _currentOperations.remove(operation.getId());
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    // Takes the pre-generated ID and immediately starts generating the next one in the background
    private String generateOperationId() throws InterruptedException, ExecutionException
    {
        try
        {
            return _uuidRequest.get();
        }
        finally
        {
            // The finally block submits a new request even when get throws, so a failed or
            // interrupted request is never reused.
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }

    private Callable<String> _uuidCallable = new Callable<String>()
    {

        @Override
        public String call() throws Exception
        {
            // Example result: "Native-" followed by the 36-character UUID string, 43 characters in
            // all.
            return NATIVE_OP_TOKEN + UUID.randomUUID();
        }
    };
}
