/*
 * Fills FolioArchive's static persistence manager: attach resolves its binding and inject stores
 * the instance, which must happen before FolioArchive.getDao is first called, since getDao builds
 * its DAO from that field.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioArchive$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>)linker
            .requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", FolioArchive.class);
    }

    @Override public void inject() {
        FolioArchive._persistenceManager = _persistenceManager.get();
    }
}
