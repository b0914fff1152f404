/*
 * Dagger 1 members-injection binding for LoadPreview. attach resolves one binding per injected
 * field type plus the members binding of Operation, and getDependencies reports all five to the
 * graph. injectMembers copies each resolved instance into the matching LoadPreview field, then
 * hands the object to the supertype binding so Operation's own fields are filled too. attach has
 * to run before injectMembers, since the binding fields stay null until then.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.rennovan.informes.android.sf.library.operation.LoadPreview}
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview> implements MembersInjector<LoadPreview> {
  private Binding<ImageLoader> _imageloader;
  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<Operation> supertype;

  public LoadPreview$$InjectAdapter() {
    // The provide key is null, so this binding can only inject an existing LoadPreview and never
    // construct one; false marks it as not a singleton.
    super(null, "members/com.rennovan.informes.android.sf.library.operation.LoadPreview", false, LoadPreview.class);
  }

  @Override
  public void attach(Linker linker) {
    _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.rennovan.informes.android.sf.distribution.DistributionService", LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", LoadPreview.class);
    // The supertype is requested by its members key rather than a type key, because only its field
    // injection is needed here.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", LoadPreview.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_imageloader);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LoadPreview object) {
    object._imageloader = _imageloader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // This runs after the subclass fields are set, so Operation's manager, signal factory and
    // executor are the last fields filled.
    supertype.injectMembers(object);
  }

}
