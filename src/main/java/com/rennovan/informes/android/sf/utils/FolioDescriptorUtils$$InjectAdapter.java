/*
 * Supplies FolioDescriptorUtils instances to the dependency graph: attach looks up the
 * LibraryModel binding, get calls the empty constructor, and injectMembers copies LibraryModel
 * into _libraryModel. attach has to run first, because get and injectMembers dereference that
 * binding.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding} that creates instances of
 * {@link com.rennovan.informes.android.sf.utils.FolioDescriptorUtils FolioDescriptorUtils} and injects its fields.
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements Provider<FolioDescriptorUtils>, MembersInjector<FolioDescriptorUtils> {
  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter() {
    // The third argument true marks the binding as a singleton, matching the class's @Singleton
    // annotation.
    super("com.rennovan.informes.android.sf.utils.FolioDescriptorUtils", "members/com.rennovan.informes.android.sf.utils.FolioDescriptorUtils", true, com.rennovan.informes.android.sf.utils.FolioDescriptorUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // LibraryModel is listed as a members-injection dependency because it reaches the object
    // through a field, not the constructor.
    injectMembersBindings.add(_libraryModel);
  }

  /** {@inheritDoc} */
  @Override
  public FolioDescriptorUtils get() {
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    // Without this step _libraryModel stays null, and isViewable fails on its first lookup.
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(com.rennovan.informes.android.sf.utils.FolioDescriptorUtils object) {
    object._libraryModel = _libraryModel.get();
  }
}
