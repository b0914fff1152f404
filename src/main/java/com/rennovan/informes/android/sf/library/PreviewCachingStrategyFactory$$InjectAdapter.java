/*
 * Dagger adapter that both constructs and field-injects PreviewCachingStrategyFactory: attach
 * resolves the FolioPreviewProvider binding through the linker, and get builds a factory with its
 * no-argument constructor and then fills _folioPreviewProvider through injectMembers, so attach
 * must run before either method is used.
 */
package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representation for dependency injection
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements Provider<PreviewCachingStrategyFactory>, MembersInjector<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The non-null provide key lets this binding supply instances, and the true flag marks it as a
    // singleton, matching the factory's Singleton annotation.
    super("com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory", "members/com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>)linker.requestBinding("com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings) {
    // The provider is listed as an injected dependency, not a constructor one, since it is set on
    // a field after construction.
    injectedBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
