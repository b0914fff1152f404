/*
 * Dagger members injector for FolioParse: attach asks the Linker for an OperationFactory binding
 * and a members binding for the Operation superclass, and getDependencies reports both as
 * member-injection dependencies. injectMembers fills _operationFactory, then lets the superclass
 * binding inject Operation's own fields. attach must run before injectMembers, since both binding
 * fields start null.
 */
package com.rennovan.informes.android.sf.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * An injection adapter for {@link FolioParse}.
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse> implements MembersInjector<FolioParse> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<Operation> supertype;

  public FolioParse$$InjectAdapter() {
    super(null, "members/com.rennovan.informes.android.sf.library.operation.FolioParse", false, FolioParse.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationFactory", FolioParse.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", FolioParse.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(FolioParse object) {
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }

}
