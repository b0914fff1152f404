package com.rennovan.informes.android.sf.signal;

/**
 * Containter for the minimum message dispatched by a {@link Signal}.
*/
public class SignalMessage<T> {
    private T _data;
    private Object _sender;

    /**
     * Both values are stored as given, null included, and never change afterwards.
     */
    public SignalMessage(T d, Object s) {
        _data = d;
        _sender = s;
    }

    public T getData() { return _data; }
    public Object getSender() { return _sender; }
}
