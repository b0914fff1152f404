/*
 * Fills the injected field of a ViewFolio through Dagger. attach requests the FolioOpenController
 * binding and the members binding of Operation, and getDependencies lists both. injectMembers sets
 * the controller field and then passes the object to the Operation binding for the inherited
 * fields.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of {@link ViewFolio}.
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements MembersInjector<ViewFolio> {
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    super(null, "members/com.rennovan.informes.android.sf.library.operation.ViewFolio", false, ViewFolio.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.rennovan.informes.android.sf.library.FolioOpenController", ViewFolio.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", ViewFolio.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ViewFolio object) {
    object._folioOpenController = _folioOpenController.get();
    // The subclass field is set first; the Operation binding then fills the fields declared higher
    // up the hierarchy.
    supertype.injectMembers(object);
  }

}
