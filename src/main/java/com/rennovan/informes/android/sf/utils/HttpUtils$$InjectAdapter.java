/*
 * Supplies HttpUtils instances to the dependency graph. Each instance is created with the empty
 * constructor, and _httpFactory is then set from the HttpUrlConnectionFactory binding that attach
 * looks up.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding} that creates instances of
 * {@link com.rennovan.informes.android.sf.utils.HttpUtils HttpUtils} and injects its fields.
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements Provider<HttpUtils>, MembersInjector<HttpUtils> {
  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.HttpUtils", "members/com.rennovan.informes.android.sf.utils.HttpUtils", true, com.rennovan.informes.android.sf.utils.HttpUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    // The second argument names HttpUtils as the class that requires this binding, so a missing
    // factory binding is reported against it.
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpFactory);
  }

  /** {@inheritDoc} */
  @Override
  public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    // createConnection calls _httpFactory.createConnection directly, so the instance must not be
    // used before this injection.
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(com.rennovan.informes.android.sf.utils.HttpUtils object) {
    object._httpFactory = _httpFactory.get();
  }
}
