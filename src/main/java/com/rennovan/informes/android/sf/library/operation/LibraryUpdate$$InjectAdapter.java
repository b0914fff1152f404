/*
 * Injects the dependencies of LibraryUpdate through Dagger's runtime binding API. The adapter only
 * fills fields and never builds a LibraryUpdate itself. attach asks the Linker for one binding per
 * injected field, plus a members binding for the Operation superclass. getDependencies reports all
 * of them, so the graph can be checked and linked. injectMembers then reads each binding's
 * instance into the matching package-private field and passes the object to the superclass
 * binding. attach has to run before injectMembers, because until then every binding field is null.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link LibraryUpdate}.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate> implements MembersInjector<LibraryUpdate> {
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;

    /**
     * Injects the fields declared on Operation, so a LibraryUpdate is fully populated by this one
     * adapter.
     */
    private Binding<Operation> supertype;

    public LibraryUpdate$$InjectAdapter() {
        // The provide key is null, so this binding cannot supply LibraryUpdate instances. It
        // answers only the "members/" key, and it is not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.library.operation.LibraryUpdate", false, LibraryUpdate.class);
    }
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", LibraryUpdate.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.EntitlementService", LibraryUpdate.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.RenditionUtils", LibraryUpdate.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("com.rennovan.informes.android.sf.distribution.DistributionService", LibraryUpdate.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.rennovan.informes.android.sf.model.FolioFactory", LibraryUpdate.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", LibraryUpdate.class);
        // The false flag lets Operation have no injectable members of its own. The true flag marks
        // the binding as library, so it is not reported if it is unused.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", LibraryUpdate.class, false, true);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding is registered as a members-injection dependency and none as a get binding,
        // since no constructor is injected.
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_renditionUtils);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(supertype);
    }
    @Override
    public void injectMembers(LibraryUpdate object) {
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();
        // The superclass fields are filled last, after all of LibraryUpdate's own fields are set.
        supertype.injectMembers(object);
    }
}
