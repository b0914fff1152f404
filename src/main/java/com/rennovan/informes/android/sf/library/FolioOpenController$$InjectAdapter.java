/*
 * Dagger binding that can both construct and inject FolioOpenController. get calls the no-argument
 * constructor and then injectMembers, which assigns the resolved settings service to the
 * package-private field. attach resolves that dependency by its type key, and getDependencies
 * reports it.
 */
package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code FolioOpenController} that uses {@link javax.inject.Inject @Inject}-annotated
 * members or constructors to inject instances.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    // The provide key lets this binding act as a provider, and the true flag marks it singleton,
    // matching the class's @Singleton annotation.
    super("com.rennovan.informes.android.sf.library.FolioOpenController", "members/com.rennovan.informes.android.sf.library.FolioOpenController", true, FolioOpenController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", FolioOpenController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public FolioOpenController get() {
    // Members are injected right after construction, so the settings service is set before any
    // caller receives the instance.
    FolioOpenController result = new FolioOpenController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }

}
