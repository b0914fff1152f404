package com.rennovan.informes.android.sf.folioview.model;

import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ContentViewModel}'s members.
 *
 * This binding does not supply a provider for the type {@link ContentViewModel}.
 */
public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel> implements MembersInjector<ContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  /**
   * The null provider key and false flag mean this binding only injects fields. It cannot
   * construct the abstract ContentViewModel.
   */
  public ContentViewModel$$InjectAdapter() {
    super(null, "members/com.rennovan.informes.android.sf.folioview.model.ContentViewModel", false, com.rennovan.informes.android.sf.folioview.model.ContentViewModel.class);
  }

  /** Used internally to link bindings/providers together at run time
    * according to their dependency graph. */
  @Override public void attach(Linker linker) {
    // attach must run before injectMembers, or _signalFactory is still null when injectMembers
    // dereferences it.
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", ContentViewModel.class);
  }

  /** Used internally obtain dependency information, such as for cyclical
    * graph detection. */
  @Override public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencyBindings) {
    // The factory is a field dependency, so it goes into dependencyBindings, not
    // injectableBindings.
    dependencyBindings.add(_signalFactory);
  }

  /** Injects any {@code @Inject} annotated fields in the given instance,
    * satisfying its dependencies. */
  @Override public void injectMembers(ContentViewModel object) {
    // Each call pulls the factory from the graph into the instance's package-private field.
    object._signalFactory = _signalFactory.get();
  }

}
