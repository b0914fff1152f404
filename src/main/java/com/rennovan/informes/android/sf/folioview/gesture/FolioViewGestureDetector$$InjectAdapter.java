/*
 * Supplies the dependency-injection binding that builds FolioViewGestureDetector instances. attach
 * asks the linker for the Context and FolioViewGestureListener bindings, getDependencies reports
 * both, and get passes their values to the detector's constructor, so attach must run before get.
 */
package com.rennovan.informes.android.sf.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * <p>Injects FolioViewGestureDetector instances.</p>
 * <p>Configuration based on the {@link FolioViewGestureDetector} injectable constructor.
 */
public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector>
    implements Provider<FolioViewGestureDetector> {
  private Binding<Context> context;
  private Binding<FolioViewGestureListener> listener;

  public FolioViewGestureDetector$$InjectAdapter() {
    // Keys the binding by the detector's full class name, marks it as a singleton, and names the
    // detector class as the requester.
    super("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector", "members/com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector", true, FolioViewGestureDetector.class);
  }

  @Override public void attach(Linker linker) {
    // These string keys must match the keys of the bindings that supply each type, or linking
    // cannot resolve them.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", FolioViewGestureDetector.class);
    listener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureListener", FolioViewGestureDetector.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the provision set because they feed the constructor; no members are injected.
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override public FolioViewGestureDetector get() {
    // Assumes attach has filled both fields; before that they are null.
    return new FolioViewGestureDetector(context.get(), listener.get());
  }
}
