/*
 * Dagger members-injection binding for CoverGridView. attach looks up the settings service,
 * library model and asset utilities by their type keys, and getDependencies reports them as
 * members-injection dependencies. injectMembers writes each resolved instance into the view's
 * package-private fields. No provider is offered, so the view is constructed elsewhere and passed
 * in for injection.
 */
package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.utils.AssetUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // The null provide key and the false singleton flag mean this binding only fills members of an
    // existing CoverGridView and never constructs one.
    super(null, "members/com.rennovan.informes.android.sf.library.CoverGridView", false, CoverGridView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.AssetUtils", CoverGridView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  @Override
  public void injectMembers(CoverGridView object) {
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
