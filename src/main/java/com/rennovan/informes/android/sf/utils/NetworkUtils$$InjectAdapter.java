/*
 * Wires NetworkUtils into the Dagger graph in three steps. attach looks up bindings for its three
 * constructor dependencies, and getDependencies reports them so the graph can link and check them.
 * get then builds a new NetworkUtils from their current values. attach must run before get,
 * because the binding fields stay null until it does.
 */
package com.rennovan.informes.android.sf.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils>
    implements Provider<NetworkUtils> {
	private Binding<SignalFactory> signalFactory;
	private Binding<ConnectivityManager> connectivityManager;
	private Binding<Application> app;

	public NetworkUtils$$InjectAdapter() {
		// The true flag marks this binding as singleton.
		super("com.rennovan.informes.android.sf.utils.NetworkUtils", "members/com.rennovan.informes.android.sf.utils.NetworkUtils", true, NetworkUtils.class);
	}

	@Override
    public void attach(Linker linker) {
		signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", NetworkUtils.class);
		connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
		app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
	}

	@Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(signalFactory);
		getBindings.add(connectivityManager);
		getBindings.add(app);
	}

	@Override
    public NetworkUtils get() {
		// Argument order matches the NetworkUtils constructor: signal factory, connectivity
		// manager, application.
		return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
	}
}
