/*
 * Dagger binding that creates HttpUrlConnectionFactory with its no-argument constructor. It
 * requests no other bindings, so it has no attach step and reports no dependencies.
 */
package com.rennovan.informes.android.sf.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code HttpUrlConnectionFactory}.
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory>
        implements Provider<HttpUrlConnectionFactory> {

    public HttpUrlConnectionFactory$$InjectAdapter() {
        // Passes the provide key, the members key, true for singleton scope, and the class that
        // requires it.
        super("com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory",
                "members/com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory",
                true, HttpUrlConnectionFactory.class);
    }

    @Override
    public HttpUrlConnectionFactory get() {
        // Every call builds a new factory, so sharing one instance depends on the singleton flag
        // above.
        return new HttpUrlConnectionFactory();
    }

}
