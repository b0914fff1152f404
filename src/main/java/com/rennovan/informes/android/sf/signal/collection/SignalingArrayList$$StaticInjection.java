/*
 * Fills the static signal factory that every SignalingArrayList constructor reads. attach asks the
 * linker for the SignalFactory binding, and inject, which needs attach to have run first, copies
 * the resolved factory into the list's static field.
 */
package com.rennovan.informes.android.sf.signal.collection;

import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", SignalingArrayList.class);
  }

  @Override public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
