/*
 * Dagger binding for PersistenceManager. It constructs the manager with no arguments, then injects
 * the object cache and the open helper fields. attach must resolve both bindings before get or
 * injectMembers runs.
 */
package com.rennovan.informes.android.sf.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PersistenceManager}.
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager>
        implements Provider<PersistenceManager>, MembersInjector<PersistenceManager> {
    private Binding<ModelObjectCache> _modelObjectCache;
    private Binding<ApplicationOpenHelper> _helper;

    public PersistenceManager$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.persistence.PersistenceManager",
                "members/com.rennovan.informes.android.sf.persistence.PersistenceManager",
                true, PersistenceManager.class);
    }

    @Override
    public void attach(Linker linker) {
        _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding(
                "com.rennovan.informes.android.sf.persistence.ModelObjectCache", PersistenceManager.class);
        _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding(
                "com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", PersistenceManager.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are field injections, so nothing is listed as a construction
        // dependency.
        injectMembersBindings.add(_modelObjectCache);
        injectMembersBindings.add(_helper);
    }

    @Override
    public PersistenceManager get() {
        // The fields are null until injectMembers runs on the next line.
        PersistenceManager result = new PersistenceManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PersistenceManager object) {
        object._modelObjectCache = _modelObjectCache.get();
        object._helper = _helper.get();
    }

}
