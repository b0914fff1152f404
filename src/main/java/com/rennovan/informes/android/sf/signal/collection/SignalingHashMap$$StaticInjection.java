/*
 * Fills the static signal factory that every SignalingHashMap constructor reads. attach asks the
 * linker for the SignalFactory binding, and inject, which needs attach to have run first, copies
 * the resolved factory into the map's static field.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", SignalingHashMap.class);
  }

  @Override public void inject() {
    SignalingHashMap._signalFactory = _signalFactory.get();
  }
}
