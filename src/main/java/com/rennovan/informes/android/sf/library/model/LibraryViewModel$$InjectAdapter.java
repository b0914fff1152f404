/*
 * Builds LibraryViewModel instances for the Dagger object graph and fills their injected fields.
 * attach resolves one binding per dependency by its key. getDependencies reports those bindings,
 * split into constructor needs and field needs. get constructs the view model from two of them and
 * then calls injectMembers to assign the five fields. attach has to run before get or
 * injectMembers, because every binding field starts out null.
 */
package com.rennovan.informes.android.sf.library.model;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.RenditionUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<LibraryViewModel>} implementation
 * which satisfies Dagger's requirements for gathering dependencies.
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements Provider<LibraryViewModel>, MembersInjector<LibraryViewModel> {
  /**
   * The parameter_ bindings feed the constructor and the field__ bindings feed the injected
   * fields, so each group is reported to a different set in getDependencies.
   */
  private Binding<LibraryModel> parameter_libraryModel;
  private Binding<SignalFactory> parameter_signalFactory;
  /**
   * Uses the same key as parameter_libraryModel but is a separate binding reference, used for the
   * _libraryModel field rather than the constructor argument.
   */
  private Binding<LibraryModel> field__libraryModel;
  private Binding<BackgroundExecutor> field__executor;
  private Binding<RenditionUtils> field__renditionUtils;
  private Binding<SettingsService> field__settingsService;
  private Binding<OperationManager> field__operationManager;

  public LibraryViewModel$$InjectAdapter() {
    // Passes the provide key (the class name), the members key (the same name prefixed
    // "members/"), true for singleton, and the class that requires the binding.
    super("com.rennovan.informes.android.sf.library.model.LibraryViewModel", "members/com.rennovan.informes.android.sf.library.model.LibraryViewModel", true, LibraryViewModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is keyed by the fully qualified type name, with LibraryViewModel.class as the
    // requester that is named if the binding cannot be resolved.
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", LibraryViewModel.class);
    parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", LibraryViewModel.class);
    field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", LibraryViewModel.class);
    field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
    field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.RenditionUtils", LibraryViewModel.class);
    field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", LibraryViewModel.class);
    field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationManager", LibraryViewModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependencies go into getBindings and field dependencies into
    // injectMembersBindings, so the linker knows which are needed to create the object and which
    // only to populate it.
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_libraryModel);
    injectMembersBindings.add(field__libraryModel);
    injectMembersBindings.add(field__executor);
    injectMembersBindings.add(field__renditionUtils);
    injectMembersBindings.add(field__settingsService);
    injectMembersBindings.add(field__operationManager);
  }

  @Override
  public LibraryViewModel get() {
    // The argument order must match the constructor signature (SignalFactory, then LibraryModel);
    // the fields are filled only after construction.
    LibraryViewModel result = new LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryViewModel object) {
    // Assigns package-private fields directly, which works only because this adapter sits in the
    // same package as LibraryViewModel.
    object._libraryModel = field__libraryModel.get();
    object._executor = field__executor.get();
    object._renditionUtils = field__renditionUtils.get();
    object._settingsService = field__settingsService.get();
    object._operationManager = field__operationManager.get();
  }
}
