/*
 * Lets the dependency graph build an AuthenticationApi singleton. attach resolves the
 * AuthenticationProvider binding and the JsApiService members binding. get then constructs the
 * object with the provider and runs injectMembers, which only forwards to the superclass members
 * binding. attach must run before get or injectMembers, because both read the fields it fills.
 */
package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code AuthenticationApi}.
 * This adapter is created automatically by dagger.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements Provider<AuthenticationApi>, MembersInjector<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // Registers the class key and the members key, and marks the binding as a singleton to match
    // the class's scoping.
    super("com.rennovan.informes.android.sf.jsapi.AuthenticationApi", "members/com.rennovan.informes.android.sf.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", AuthenticationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.rennovan.informes.android.sf.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    // The superclass binding only injects members and never constructs anything, so it is listed
    // as a members-injection dependency.
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
