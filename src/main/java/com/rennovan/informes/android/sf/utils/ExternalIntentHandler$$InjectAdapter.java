/*
 * Supplies ExternalIntentHandler instances to the dependency graph: attach looks up the
 * TrackerService binding, get builds an instance and injectMembers sets its _trackerService field
 * from that binding. attach must run before get or injectMembers, since both dereference the
 * looked-up binding.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding} that creates instances of
 * {@link com.rennovan.informes.android.sf.utils.ExternalIntentHandler ExternalIntentHandler} and injects its fields.
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements Provider<ExternalIntentHandler>, MembersInjector<ExternalIntentHandler> {
  private Binding<TrackerService> _trackerService;

  public ExternalIntentHandler$$InjectAdapter() {
    // The keys are the class name for provision and the "members/" name for field injection, and
    // true marks the binding as a singleton.
    super("com.rennovan.informes.android.sf.utils.ExternalIntentHandler", "members/com.rennovan.informes.android.sf.utils.ExternalIntentHandler", true, com.rennovan.informes.android.sf.utils.ExternalIntentHandler.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.TrackerService", ExternalIntentHandler.class);
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService goes in the members-injection set, not the get set, because it reaches the
    // object through a field rather than the constructor.
    injectMembersBindings.add(_trackerService);
  }

  /** {@inheritDoc} */
  @Override
  public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    // ExternalIntentHandler's constructor has already injected itself through the application
    // graph, and this call then sets the field from this binding.
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(com.rennovan.informes.android.sf.utils.ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }
}
