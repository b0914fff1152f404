/*
 * Injects the five API services and ThreadUtils into an existing JsApiMediator. The binding has no
 * provide key, so the graph can fill a mediator's fields but never construct one; this fits the
 * mediator's WebView constructor argument. attach resolves each binding, getDependencies lists all
 * six as members-injection dependencies, and injectMembers assigns them directly to the mediator's
 * package-private fields.
 */
package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A members-injection binding for {@code JsApiMediator}.
 * This adapter is created automatically by dagger.
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    // The null first argument means there is no provide key, and false marks the binding as not a
    // singleton.
    super(null, "members/com.rennovan.informes.android.sf.jsapi.JsApiMediator", false, JsApiMediator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.rennovan.informes.android.sf.jsapi.AuthenticationApi", JsApiMediator.class);
    _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.rennovan.informes.android.sf.jsapi.LibraryApi", JsApiMediator.class);
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.rennovan.informes.android.sf.jsapi.TransactionApi", JsApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.rennovan.informes.android.sf.jsapi.DialogApi", JsApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.rennovan.informes.android.sf.jsapi.DeviceApi", JsApiMediator.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JsApiMediator object) {
    // Every field must be set here before the mediator's constructor continues, because right
    // after injection it reads each service's name.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._threadUtils = _threadUtils.get();
  }

}
