/*
 * Supplies EntitlementService instances to the Dagger object graph. attach looks up a binding for
 * each of the eight dependencies by key. getDependencies reports three of them as constructor
 * dependencies and five as field dependencies. get then builds the service from the three
 * constructor bindings and fills the five fields through injectMembers. attach must run before get
 * or injectMembers, because every binding field stays null until then.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@link EntitlementService} and injects its fields.
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements Provider<EntitlementService>, MembersInjector<EntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntitlementXmlParser> _xmlParser;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DirectEntitlementService> _directEntitlementService;

  public EntitlementService$$InjectAdapter() {
    // The two keys are the provide key and the members-injection key. The true flag registers this
    // as a singleton binding, matching @Singleton on the service.
    super("com.rennovan.informes.android.sf.entitlement.EntitlementService", "members/com.rennovan.informes.android.sf.entitlement.EntitlementService", true, EntitlementService.class);
  }

  /**
   * Requests the bindings for the constructor parameters and injected fields.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name with no qualifier. Passing EntitlementService.class
    // as the requester lets a missing binding be reported against the service. The casts are
    // unchecked because requestBinding returns an untyped binding.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", EntitlementService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", EntitlementService.class);
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", EntitlementService.class);
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.HttpUtils", EntitlementService.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", EntitlementService.class);
    _xmlParser = (Binding<EntitlementXmlParser>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.EntitlementXmlParser", EntitlementService.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", EntitlementService.class);
    _directEntitlementService = (Binding<DirectEntitlementService>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.DirectEntitlementService", EntitlementService.class);
  }

  /**
   * Adds the constructor dependencies and the field injection dependencies.
   *
   * @param getBindings set of bindings to add constructor dependencies to.
   * @param injectMembersBindings set of bindings to add members injection bindings to.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The split must mirror get and injectMembers: the first three go to getBindings and the last
    // five to injectMembersBindings.
    getBindings.add(signalFactory);
    getBindings.add(backgroundExecutor);
    getBindings.add(sharedPreferencesFactory);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_xmlParser);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_directEntitlementService);
  }

  /**
   * Creates a new instance and injects its fields.
   */
  @Override
  public EntitlementService get() {
    // Fields are assigned only after the constructor returns, so they are still null inside it.
    // The constructor's background task touches only the shared-preferences factory, which is a
    // constructor argument.
    EntitlementService result = new EntitlementService(signalFactory.get(), backgroundExecutor.get(), sharedPreferencesFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Sets the injectable fields of {@code object}.
   *
   * @param object instance to inject members on.
   */
  @Override
  public void injectMembers(EntitlementService object) {
    // Each field receives whatever its binding returns. The order of these assignments does not
    // matter.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._xmlParser = _xmlParser.get();
    object._deviceUtils = _deviceUtils.get();
    object._directEntitlementService = _directEntitlementService.get();
  }
}
