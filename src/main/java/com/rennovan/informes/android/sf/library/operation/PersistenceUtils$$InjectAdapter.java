/*
 * Dagger binding that provides PersistenceUtils by calling its no-argument constructor; it
 * requests no other bindings, and the true flag marks it as a singleton.
 */
package com.rennovan.informes.android.sf.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {

  public PersistenceUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.library.operation.PersistenceUtils", "members/com.rennovan.informes.android.sf.library.operation.PersistenceUtils", true, com.rennovan.informes.android.sf.library.operation.PersistenceUtils.class);
  }

  @Override
  public PersistenceUtils get() {
    return new PersistenceUtils();
  }

}
