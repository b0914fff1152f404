package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the constructor of a type to the values that should be
 * injected into it.
 *
 * Generated for:
 *   unqualified members for com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {

  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", "members/com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Dependency keys are fully qualified class names, so renaming or moving a dependency class
    // requires this adapter to be regenerated.
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  /**
   * Collects the bindings this type depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are listed; the provider has no injected fields, so
    // injectMembersBindings is left empty.
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  /**
   * Returns a new instance of the injectable type.
   */
  @Override
  public FolioPreviewProvider get() {
    // attach must have run first, or these bindings are null.
    return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
  }

}
