/*
 * Supplies UpgradeHelper instances to the Dagger object graph. attach resolves the bindings for
 * its two dependencies through the Linker, and getDependencies reports them as members-injection
 * dependencies. get builds an instance and fills its fields through injectMembers, so attach must
 * run before get or injectMembers, which dereference the bindings it sets.
 */
package com.rennovan.informes.android.sf.persistence;

import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements Provider<UpgradeHelper>, MembersInjector<UpgradeHelper> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  
  public UpgradeHelper$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // UpgradeHelper.
    super("com.rennovan.informes.android.sf.persistence.UpgradeHelper", "members/com.rennovan.informes.android.sf.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }
  
  @Override
  public void attach(Linker linker) {
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", UpgradeHelper.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.EntitlementService", UpgradeHelper.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
  }
  
  @Override
  public UpgradeHelper get() {
    // UpgradeHelper is built with its no-argument constructor, so its dependencies arrive only
    // through field injection.
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(UpgradeHelper object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
  }
  
}
