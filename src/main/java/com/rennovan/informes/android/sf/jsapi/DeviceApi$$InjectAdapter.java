/*
 * Lets the dependency graph build a DeviceApi singleton. attach resolves bindings for DeviceUtils,
 * NetworkUtils and PurchasingServiceFactory, plus the JsApiService members binding.
 * getDependencies reports the three constructor dependencies as get-dependencies and the
 * superclass as a members dependency. get builds the object from the three resolved values and
 * then runs members injection. attach has to run before get, because get reads the fields attach
 * fills.
 */
package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code DeviceApi}.
 * This adapter is created automatically by dagger.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements Provider<DeviceApi>, MembersInjector<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.jsapi.DeviceApi", "members/com.rennovan.informes.android.sf.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", DeviceApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.rennovan.informes.android.sf.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // Asks each binding for its value, in the order of the DeviceApi constructor's parameters.
    // Members injection then runs, so inherited fields are set before the object is returned.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    // Only inherited members are injected here; DeviceApi's own fields are set by its constructor.
    supertype.injectMembers(object);
  }

}
