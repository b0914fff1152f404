/*
 * Dagger binding that builds the singleton FolioPreviewProviderDependencyFactory. attach resolves
 * the seven dependency bindings by key through the Linker. get passes six of them to the
 * constructor and then fills the @Inject field through injectMembers. attach must run before get
 * or injectMembers, because until then every binding field is null. getDependencies reports the
 * constructor bindings and the field binding in separate sets, so the graph can tell what
 * construction needs from what member injection needs.
 */
package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the constructor and injected fields of a type to the values
 * that should be injected into it.
 *
 * Generated for:
 *   unqualified members for com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements Provider<FolioPreviewProviderDependencyFactory>, MembersInjector<FolioPreviewProviderDependencyFactory> {

  /**
   * These hold the resolved bindings for the six constructor arguments, in the order the
   * constructor takes them.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  /**
   * Binding for the field-injected ApplicationOpenHelper. It is not a constructor argument.
   */
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory", "members/com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each binding is looked up by the type's fully qualified name, with the factory class as the
    // requester for error reporting.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>) linker.requestBinding("com.rennovan.informes.android.sf.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Collects the bindings needed to construct this type and to inject its fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These six are needed to call the constructor.
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    // The helper is reported only as a member-injection dependency, matching its use in
    // injectMembers.
    injectMembersBindings.add(helper);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Sets only the helper field. The constructor arguments are already final fields.
    object._helper = helper.get();
  }

  /**
   * Returns an instance of the injectable type, with any member fields injected.
   */
  @Override
  public FolioPreviewProviderDependencyFactory get() {
    // Construction comes before member injection, so _helper is null while the constructor runs
    // and is set only before get returns.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    injectMembers(result);
    return result;
  }

}
