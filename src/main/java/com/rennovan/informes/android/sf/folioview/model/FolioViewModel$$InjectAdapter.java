package com.rennovan.informes.android.sf.folioview.model;

import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FolioViewModel}'s dependencies.
 */
public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
  private Binding<OverlayBindingActionService> bindingService;

  public FolioViewModel$$InjectAdapter() {
    // The first key lets the graph provide FolioViewModel. true marks the binding as a singleton,
    // matching @Singleton on the class.
    super("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", "members/com.rennovan.informes.android.sf.folioview.model.FolioViewModel", true, com.rennovan.informes.android.sf.folioview.model.FolioViewModel.class);
  }

  /** Used internally to link bindings/providers together at run time
    * according to their dependency graph. */
  @Override public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>)linker.requestBinding("com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
  }

  /** Used internally obtain dependency information, such as for cyclical
    * graph detection. */
  @Override public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencyBindings) {
    // The service is a constructor argument, so it is listed as injectable rather than as a field
    // dependency.
    injectableBindings.add(bindingService);
  }

  @Override public FolioViewModel get() {
    // Every call builds a new instance. Sharing a single instance relies on the singleton flag set
    // in the constructor.
    FolioViewModel result = new FolioViewModel(bindingService.get());
    return result;
  }

}
