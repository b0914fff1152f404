/*
 * Registers SignalingHashMap with the Dagger object graph under its generic type key and hands out
 * maps made with the no-argument constructor.
 */
package com.rennovan.informes.android.sf.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {
  public SignalingHashMap$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so every request gets a new map.
    super("com.rennovan.informes.android.sf.signal.collection.SignalingHashMap<K, V>", "members/com.rennovan.informes.android.sf.signal.collection.SignalingHashMap", false, com.rennovan.informes.android.sf.signal.collection.SignalingHashMap.class);
  }

  @Override public com.rennovan.informes.android.sf.signal.collection.SignalingHashMap get() {
    // The constructor reads the static signal factory, so static injection for SignalingHashMap
    // must have run first.
    return new com.rennovan.informes.android.sf.signal.collection.SignalingHashMap();
  }
}
