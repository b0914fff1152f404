/*
 * Dependency-injection binding that constructs DirectEntitlementService. attach asks the linker
 * for a binding for each of the five constructor dependencies. getDependencies reports all five as
 * get bindings so they are linked first. get then calls each binding's get to supply the
 * constructor arguments in order, so attach must have run before get is called.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService>
{
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter()
  {
    super("com.rennovan.informes.android.sf.entitlement.DirectEntitlementService", "members/com.rennovan.informes.android.sf.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  public void attach(Linker linker)
  {
    this.signalFactory = ((Binding)linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", DirectEntitlementService.class));
    this.httpUtils = ((Binding)linker.requestBinding("com.rennovan.informes.android.sf.utils.HttpUtils", DirectEntitlementService.class));
    this.settingsService = ((Binding)linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", DirectEntitlementService.class));
    this.deviceUtils = ((Binding) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", DirectEntitlementService.class));
    this.xmlParser = ((Binding)linker.requestBinding("com.rennovan.informes.android.sf.entitlement.DirectEntitlementParser", DirectEntitlementService.class));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(this.signalFactory);
    getBindings.add(this.httpUtils);
    getBindings.add(this.settingsService);
    getBindings.add(this.deviceUtils);
    getBindings.add(this.xmlParser);
  }

  public DirectEntitlementService get()
  {
    // The argument order must match the constructor: signal factory, HTTP utils, settings, device
    // utils, parser.
    return new DirectEntitlementService(
      this.signalFactory.get(),
      this.httpUtils.get(),
      this.settingsService.get(),
      this.deviceUtils.get(),
      this.xmlParser.get());
  }
}
