/*
 * Registers SignalingArrayList with the Dagger object graph under its generic type key, with no
 * dependencies to link, and hands out lists made with the no-argument constructor.
 */
package com.rennovan.informes.android.sf.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {
  public SignalingArrayList$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so every request gets its own list.
    super("com.rennovan.informes.android.sf.signal.collection.SignalingArrayList<E>", "members/com.rennovan.informes.android.sf.signal.collection.SignalingArrayList", false, com.rennovan.informes.android.sf.signal.collection.SignalingArrayList.class);
  }

  @Override public com.rennovan.informes.android.sf.signal.collection.SignalingArrayList get() {
    // The constructor reads the static signal factory, so the static injection for
    // SignalingArrayList must have run before this is called.
    return new com.rennovan.informes.android.sf.signal.collection.SignalingArrayList();
  }
}
