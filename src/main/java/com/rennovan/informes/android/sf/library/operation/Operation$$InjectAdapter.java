/*
 * Dagger 1 binding that both provides Operation instances and injects their members. attach
 * resolves bindings for the manager, signal factory and executor. get builds an Operation with the
 * no-argument constructor and fills those three fields through injectMembers, which subclass
 * adapters such as LoadPreview's also reach through their supertype binding. An Operation from get
 * has no id, owner or signals until postConstruct and setOwner run.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code members/com.rennovan.informes.android.sf.library.operation.Operation}
 */
public final class Operation$$InjectAdapter extends Binding<Operation> implements Provider<Operation>, MembersInjector<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Operation$$InjectAdapter() {
    // Unlike the LoadPreview adapter, this one passes a provide key, which is what allows get to
    // construct instances.
    super("com.rennovan.informes.android.sf.library.operation.Operation<T>", "members/com.rennovan.informes.android.sf.library.operation.Operation", false, Operation.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationManager", Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", Operation.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override
  public Operation get() {
    Operation result = new Operation<>();
    // Injection follows construction, so the constructor cannot use the three fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }

}
