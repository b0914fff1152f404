/*
 * Contract for objects that track their operations by id: registration, completion, the live map,
 * and the current state-changing operation.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.signal.collection.SignalingMap;

public interface OperationOwner
{
    SignalingMap<String, Operation<?>> getCurrentOperations();

    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
    
    Operation<?> getCurrentStateChangingOperation();
}
