/*
 * Dagger binding for ModelObjectCache. It constructs the cache with no arguments, then injects the
 * application ObjectGraph field and the members of the ORMLite superclass. Both dependencies are
 * member-injection dependencies, and attach must resolve them before get or injectMembers runs.
 */
package com.rennovan.informes.android.sf.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ModelObjectCache}.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache>
        implements Provider<ModelObjectCache>, MembersInjector<ModelObjectCache> {
    private Binding<ObjectGraph> applicationGraph;
    private Binding<ReferenceObjectCache> supertype;

    public ModelObjectCache$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.persistence.ModelObjectCache",
                "members/com.rennovan.informes.android.sf.persistence.ModelObjectCache",
                true, ModelObjectCache.class);
    }

    @Override
    public void attach(Linker linker) {
        // The object graph is itself a binding, which lets the cache inject other objects later.
        applicationGraph = (Binding<ObjectGraph>) linker.requestBinding(
                "dagger.ObjectGraph", ModelObjectCache.class);
        supertype = (Binding<ReferenceObjectCache>) linker.requestBinding(
                "members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // No construction dependencies, so the get set stays empty and both bindings go into the
        // members set.
        injectMembersBindings.add(applicationGraph);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ModelObjectCache get() {
        // Construction comes before injection, so applicationGraph is null inside the constructor.
        ModelObjectCache result = new ModelObjectCache();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ModelObjectCache object) {
        // Sets the graph before the superclass members are injected.
        object.applicationGraph = applicationGraph.get();
        supertype.injectMembers(object);
    }

}
