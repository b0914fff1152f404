/*
 * Supplies the single AuthProgressDialogFactory to the injection graph by calling its no-argument
 * constructor. It reads no dependencies, so it needs no attach step.
 */
package com.rennovan.informes.android.sf.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link AuthProgressDialogFactory}'s constructor.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory>
    implements Provider<AuthProgressDialogFactory> {
  public AuthProgressDialogFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on the factory.
    super("com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory", "members/com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    return new AuthProgressDialogFactory();
  }

}
