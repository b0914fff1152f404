/*
 * ORMLite reference object cache, created with true, which in ORMLite selects weak references. put
 * stores an entry only when it differs from the cached one. When a stored object implements
 * PostConstruct and asks for it, put injects the object from the application graph and then calls
 * postConstruct. silentPut stores the entry without the check and without that hook.
 */
package com.rennovan.informes.android.sf.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {
    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache() {
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        // Compares by identity: putting the instance already cached again skips both the store and
        // the hook, so injection and postConstruct are not repeated for it.
        if (get(clazz, id) != data) {
            super.put(clazz, id, data);
            if (data instanceof PostConstruct && ((PostConstruct) data).shouldPostConstruct()) {
                // Injection happens before postConstruct, so postConstruct can use the injected
                // fields.
                applicationGraph.inject(data);
                ((PostConstruct) data).postConstruct();
            }
        }
    }

    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        super.put(clazz, id, data);
    }
}
