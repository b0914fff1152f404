/*
 * Lets the dependency graph build a DialogApi singleton with its no-argument constructor, then
 * inject the members it inherits from JsApiService. That superclass binding is the only one attach
 * resolves.
 */
package com.rennovan.informes.android.sf.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code DialogApi}.
 * This adapter is created automatically by dagger.
 */
public final class DialogApi$$InjectAdapter extends Binding<DialogApi> implements Provider<DialogApi>, MembersInjector<DialogApi> {
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.jsapi.DialogApi", "members/com.rennovan.informes.android.sf.jsapi.DialogApi", true, DialogApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.rennovan.informes.android.sf.jsapi.JsApiService", DialogApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public DialogApi get() {
    // The constructor takes no arguments, so get depends only on the superclass members binding
    // set by attach.
    DialogApi result = new DialogApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }

}
