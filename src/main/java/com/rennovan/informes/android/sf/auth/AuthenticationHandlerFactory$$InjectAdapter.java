/*
 * Lets Dagger build and inject AuthenticationHandlerFactory. attach asks the linker for the
 * LibraryModel binding and getDependencies reports it. get creates a factory with its no-argument
 * constructor, then fills its _libraryModel field. attach must run before get or injectMembers,
 * since _libraryModel stays null until then.
 */
package com.rennovan.informes.android.sf.auth;

import com.rennovan.informes.android.sf.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class which fills the field bindings in an auth factory.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements Provider<AuthenticationHandlerFactory>, MembersInjector<AuthenticationHandlerFactory> {
  private Binding<LibraryModel> _libraryModel;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // factory.
    super("com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory", "members/com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", AuthenticationHandlerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed under member injection rather than getBindings, because the model goes into a field,
    // not into the constructor.
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._libraryModel = _libraryModel.get();
  }
}
