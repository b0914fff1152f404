package com.rennovan.informes.android.sf.library.operation;

/**
 * The enum itself enforces no transitions. Which moves are allowed is decided by the code that
 * sets the state.
 */
public enum OperationState
{
    /**
     * The operation has been created but has not yet been started.  
     */
    INITIALIZED, 
    
    /**
     * The operation is paused. The operation can be restarted. 
     */
    PAUSED, 
    
    /**
     * The operation is running and has not yet completed. 
     */
    ACTIVE, 
    
    /**
     * The operation has completed without running into any problems. 
     */
    COMPLETED, 
    
    /**
     * The operation has failed due to an error. 
     */
    FAILED,
    
    /**
     * The operation has been cancelled and cannot be restarted. 
     */
    CANCELLED,
    
    /**
     * The operation has been suspended. 
     */
    SUSPENDED
}
