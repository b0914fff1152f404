/*
 * Fills the injected fields of an existing Subscribe through Dagger. attach asks the linker for
 * bindings of the entitlement service, the folio factory and the members of Operation.
 * getDependencies reports those three as member-injection dependencies. injectMembers assigns the
 * two fields and then delegates to the Operation binding. attach must run before injectMembers,
 * because the binding fields stay null until then.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of {@link Subscribe}.
 */
public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    // Only a members key is given and no provide key, so this binding sets fields on a Subscribe
    // it receives rather than creating one.
    super(null, "members/com.rennovan.informes.android.sf.library.operation.Subscribe", false, Subscribe.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.EntitlementService", Subscribe.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.rennovan.informes.android.sf.model.FolioFactory", Subscribe.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", Subscribe.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(Subscribe object) {
    object._entitlementService = _entitlementService.get();
    object._folioFactory = _folioFactory.get();
    supertype.injectMembers(object);
  }

}
