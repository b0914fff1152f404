/*
 * Hook that ModelObjectCache.put applies to newly cached objects: when shouldPostConstruct returns
 * true, the object is injected and then postConstruct is called.
 */
package com.rennovan.informes.android.sf.persistence;

public interface PostConstruct {
    void postConstruct();
    
    boolean shouldPostConstruct();
}
