package com.rennovan.informes.android.sf.configuration;

import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@code SettingsService}
 * type.
 *
 * Injectable members of this type: 
 *     <ul>
 *     <li>class {@code com.rennovan.informes.android.sf.configuration.SettingsService} constructor
 *     </ul>
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService>
    implements Provider<SettingsService> {

  // Explicit dependencies of this type
  private Binding<ConfigService> configService;
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;

  /**
   * Initialize a binding provider of type {@code SettingsService}
   * from the {@code SettingsService.class} declared dependencies.
   */
  public SettingsService$$InjectAdapter() {
    // Passing true means the linker keeps a single instance. Both keys must match the fully
    // qualified class name.
    super("com.rennovan.informes.android.sf.configuration.SettingsService", "members/com.rennovan.informes.android.sf.configuration.SettingsService", /* singleton = */ true, SettingsService.class);
  }

  /**
   * Initialize explicit dependencies of the {@code SettingsService}
   * type with their resolved bindings from the {@code linker}.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Lookups use fully qualified names, so moving or renaming these types requires updating the
    // keys. attach must run before get, or these fields are null.
    configService = (Binding<ConfigService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.ConfigService", SettingsService.class);
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.LocalSettingsReader", SettingsService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", SettingsService.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", SettingsService.class);
  }

  /**
   * Append type's explicit dependencies to the first set.
   */
  @Override public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> assistedInjectBindings) {
    // All four go into the first set; no assisted-inject dependencies exist.
    injectMembersBindings.add(configService);
    injectMembersBindings.add(localSettingsReader);
    injectMembersBindings.add(backgroundExecutor);
    injectMembersBindings.add(networkUtils);
  }

  /**
   * Get the instance of an {@code SettingsService}
   * via the {@code @Inject} annotated constructor.
   */
  @Override public SettingsService get() {
    // Argument order must match the constructor's parameter order.
    return new SettingsService(configService.get(), localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get());
  }

}
