package com.rennovan.informes.android.sf.signal;

/**
 * Containter for the minimum message dispatched by a {@link Signal} when a value
 * changes. The signal does not attempt to dispatch only if a change is actually
 * encountered. It is up to the message producer to check to see if the old and 
 * new values are different and emit the signal only if they are.
*/
public class ChangeSignalMessage<T> extends SignalMessage<T> {
    private T _oldValue;
    
    /**
     * The new value is stored as the base data, so getData and getNewValue return the same object.
     * The two values are never compared here.
     */
    public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
        super(newValue, sender);
        _oldValue = oldValue;
    }
    
    public T getNewValue() { return getData(); }
    public T getOldValue() { return _oldValue; }
}
