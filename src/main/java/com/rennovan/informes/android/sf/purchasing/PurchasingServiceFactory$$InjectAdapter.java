/*
 * Supplies PurchasingServiceFactory instances to Dagger's object graph: attach asks the linker for
 * the SettingsService binding, getDependencies reports it as a members-injection dependency, and
 * get builds a factory with the no-arg constructor and then fills its _settingsService field
 * through injectMembers. attach must run before get or injectMembers, because both read the
 * binding it stores.
 */
package com.rennovan.informes.android.sf.purchasing;

import com.rennovan.informes.android.sf.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PurchasingServiceFactory} and its injected members.
 */
public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory>
        implements Provider<PurchasingServiceFactory>, MembersInjector<PurchasingServiceFactory> {
    private Binding<SettingsService> _settingsService;

    public PurchasingServiceFactory$$InjectAdapter() {
        // The first key provides instances and the second injects members of an existing instance;
        // true marks the binding as a singleton, matching the class annotation.
        super("com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", 
              "members/com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", 
              true, 
              PurchasingServiceFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", 
                PurchasingServiceFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public PurchasingServiceFactory get() {
        PurchasingServiceFactory result = new PurchasingServiceFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PurchasingServiceFactory object) {
        object._settingsService = _settingsService.get();
    }

}
