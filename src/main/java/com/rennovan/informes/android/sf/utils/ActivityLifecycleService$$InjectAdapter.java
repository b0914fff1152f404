/*
 * Provides the single ActivityLifecycleService for the Dagger graph by constructor injection.
 * attach asks the linker for bindings of the application and the signal factory, getDependencies
 * reports both so the graph can validate and link them, and get passes their resolved values to
 * the constructor. The true argument in the constructor marks the binding as a singleton, so the
 * graph reuses one service.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.ActivityLifecycleService", "members/com.rennovan.informes.android.sf.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @Override public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("com.rennovan.informes.android.sf.MainApplication", ActivityLifecycleService.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", ActivityLifecycleService.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  @Override public ActivityLifecycleService get() {
    // Both fields are set only by attach, so get depends on linking having run first.
    return new ActivityLifecycleService(app.get(), signalFactory.get());
  }
}
