package com.rennovan.informes.android.sf.signal;

/**
 * A signal is a message based event system which makes potential melding of disparate
 * components easier. Think of it as a centralized abstraction for broadcasting. One
 * component dispatches an event message and all listeners meant to consume that
 * message will receive the emitted message.
*/
public interface Signal<T> {
    /**
     * Add a handler to the signal.
     */
    void add(Handler<T> handler);
    
    /**
     * Add a handler to be removed after it has been called.
     */
    void addOnce(Handler<T> handler);
    
    /**
     * Removes a handler
     */
    void remove(Handler<T> handler);
    
    /**
     * Clears all handlers
     */
    void removeAll();
    
    /**
     * Handler interface.
     */
    public interface Handler<T> {
        /**
         * Called with each dispatched value on whatever thread dispatches it. AndroidService, for
         * example, dispatches from pool worker threads.
         */
        void onDispatch(T output);
    }
}
