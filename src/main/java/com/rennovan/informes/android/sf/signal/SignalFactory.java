package com.rennovan.informes.android.sf.signal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the signals used throughout the application.
 */
@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * A signal its owner dispatches. Handlers are called on the dispatching thread, in the order
     * they were added. Handlers may add or remove handlers (themselves included) while a dispatch
     * runs; a handler removed during a dispatch is not called by the rest of it, and a handler
     * added during a dispatch is first called by the next one.
     */
    public static class SignalImpl<T> implements Signal<T> {

        private final List<Registration<T>> _registrations = new CopyOnWriteArrayList<Registration<T>>();

        SignalImpl() {
        }

        @Override
        public void add(Handler<T> handler) {
            register(handler, false);
        }

        @Override
        public void addOnce(Handler<T> handler) {
            register(handler, true);
        }

        @Override
        public synchronized void remove(Handler<T> handler) {
            for (Registration<T> registration : _registrations) {
                if (registration.handler == handler) {
                    registration.removed = true;
                    _registrations.remove(registration);
                }
            }
        }

        @Override
        public synchronized void removeAll() {
            for (Registration<T> registration : _registrations) {
                registration.removed = true;
            }
            _registrations.clear();
        }

        /**
         * Calls every handler with the value on the caller's thread. A handler added with
         * addOnce is removed before it is called, so it is called once at most.
         */
        public void dispatch(T value) {
            for (Registration<T> registration : _registrations) {
                if (registration.once) {
                    synchronized (this) {
                        if (registration.removed) {
                            continue;
                        }
                        registration.removed = true;
                        _registrations.remove(registration);
                    }
                } else if (registration.removed) {
                    continue;
                }
                registration.handler.onDispatch(value);
            }
        }

        private synchronized void register(Handler<T> handler, boolean once) {
            // A handler is registered once; adding it again only changes whether it is removed
            // after its next call.
            for (Registration<T> registration : _registrations) {
                if (registration.handler == handler) {
                    registration.once = once;
                    return;
                }
            }
            _registrations.add(new Registration<T>(handler, once));
        }

        private static class Registration<T> {
            final Handler<T> handler;
            volatile boolean once;
            volatile boolean removed;

            Registration(Handler<T> handler, boolean once) {
                this.handler = handler;
                this.once = once;
            }
        }
    }
}
