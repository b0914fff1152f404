/*
 * Connects LibraryModel to a Dagger object graph. attach asks the Linker for one binding per
 * dependency. getDependencies reports which of them are needed to construct the model and which
 * are needed only to fill its fields. get builds the model through its two-argument constructor
 * and then calls injectMembers to set the six injected fields. attach must run before get or
 * injectMembers, because every binding field stays null until then.
 */
package com.rennovan.informes.android.sf.library.model;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements Provider<LibraryModel>, MembersInjector<LibraryModel> {
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> fieldSignalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  private Binding<SignalFactory> constructorSignalFactoryBinding;

  public LibraryModel$$InjectAdapter() {
    // The first key is the one used to provide the type, and the second is the one used for
    // members injection. The true flag marks the binding as a singleton, which matches the
    // @Singleton annotation on LibraryModel.
    super("com.rennovan.informes.android.sf.library.model.LibraryModel", "members/com.rennovan.informes.android.sf.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    fieldSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.rennovan.informes.android.sf.model.FolioFactory", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Used internally to retrieve the bindings which should be installed
   * along with this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The two constructor dependencies go into getBindings. The six field dependencies go into
    // injectMembersBindings, which keeps them separate from what construction needs.
    getBindings.add(constructorSignalFactoryBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(fieldSignalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  @Override public LibraryModel get() {
    // The argument order must match LibraryModel(SignalFactory, AuthenticationProvider). The model
    // subscribes to the provider inside its constructor, before any field below has been set.
    LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LibraryModel object) {
    // These fields are package-private, which lets this adapter in the same package assign them
    // directly.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = fieldSignalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }

}
