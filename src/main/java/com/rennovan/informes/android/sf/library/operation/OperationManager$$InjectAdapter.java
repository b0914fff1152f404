/*
 * Dagger binding that supplies OperationManager through its constructor. attach resolves the
 * BackgroundExecutor binding, getDependencies reports it as a get dependency, and get() passes the
 * resolved executor to a new OperationManager. The true flag marks it as a singleton.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.library.operation.OperationManager", "members/com.rennovan.informes.android.sf.library.operation.OperationManager", true, com.rennovan.informes.android.sf.library.operation.OperationManager.class);
  }

  @Override
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", com.rennovan.informes.android.sf.library.operation.OperationManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Added to getBindings rather than injectMembersBindings because the executor arrives as a
    // constructor argument, not as a field.
    getBindings.add(executor);
  }

  @Override
  public OperationManager get() {
    return new OperationManager(executor.get());
  }

}
