/*
 * Sets BaseFolioDownload's static persistence manager from the object graph. attach resolves the
 * binding, then inject writes its value into the shared static field.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding of a {@link BaseFolioDownload}'s static members.
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
   _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", BaseFolioDownload.class);
  }

  @Override public void inject() {
   // The field is shared by every BaseFolioDownload, so attach must run before this.
   BaseFolioDownload._persistenceManager = _persistenceManager.get();
  }
}
