/*
 * Dagger binding that creates OperationFactory instances and fills their _applicationGraph field
 * from the ObjectGraph binding. attach must run first to resolve that binding; get() then
 * constructs a factory and passes it through injectMembers, so each factory it returns already
 * holds the graph.
 */
package com.rennovan.informes.android.sf.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements Provider<OperationFactory>, MembersInjector<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on OperationFactory.
    super("com.rennovan.informes.android.sf.library.operation.OperationFactory", "members/com.rennovan.informes.android.sf.library.operation.OperationFactory", true, com.rennovan.informes.android.sf.library.operation.OperationFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", com.rennovan.informes.android.sf.library.operation.OperationFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because the graph reaches the factory through its field, not
    // its constructor.
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }

}
