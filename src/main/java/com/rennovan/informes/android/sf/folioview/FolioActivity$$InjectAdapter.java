/*
 * Supplies FolioActivity instances and fills their injected fields from a Dagger object graph.
 * attach asks the Linker for one binding per dependency, each keyed by a fully qualified type
 * name, plus a members binding for the DpsActivity supertype. getDependencies reports all of these
 * as members-injection dependencies so the graph can link and check them. injectMembers then
 * copies each binding's value into the matching package-private field of the activity and finishes
 * with the supertype. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.rennovan.informes.android.sf.folioview;

import com.rennovan.informes.android.sf.content.ContentFactory;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureListener;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.BitmapPool;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.DpsActivity;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Injection Adapter for FolioActivity's dependencies.
 * <p/>
 * Dagger uses this class at runtime to inject the dependencies into the Activity.
 *
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity> implements Provider<FolioActivity>, MembersInjector<FolioActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<NavigationController> _navigationController;
  private Binding<ContentFactory> _contentFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioViewModel> _viewModel;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<PdfManager> _pdfManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  /**
   * Members binding for DpsActivity, so fields declared on the superclass are injected after this
   * class's own fields.
   */
  private Binding<DpsActivity> supertype;

  public FolioActivity$$InjectAdapter() {
    // The arguments are the provide key, the members key, a non-singleton flag and the class that
    // requires the binding; because the flag is false, each get() call builds a new activity.
    super("com.rennovan.informes.android.sf.folioview.FolioActivity", "members/com.rennovan.informes.android.sf.folioview.FolioActivity", false, FolioActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key must match, character for character, the key another binding registers for that
    // type, or linking fails; the cast is unchecked and relies on that binding producing the named
    // type.
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.NavigationController", FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.rennovan.informes.android.sf.content.ContentFactory", FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding("com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader", FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory", FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationFactory", FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.rennovan.informes.android.sf.content.RendererFactory", FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>)linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapPool", FolioActivity.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding("com.rennovan.informes.android.sf.pdf.PdfManager", FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.rennovan.informes.android.sf.content.MediaPlaybackManager", FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
    // The members/ prefix requests field injection for DpsActivity rather than a provider of it;
    // the false flag lets the link succeed even if DpsActivity declares no injected members of its
    // own.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.rennovan.informes.android.sf.utils.DpsActivity", FolioActivity.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and the get set stays empty, because the
    // activity is built with its no-argument constructor and takes nothing through constructor
    // parameters.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioActivity get() {
    // Built with the plain constructor, then filled by injectMembers, so the object returned
    // already has all its fields set.
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioActivity object) {
    // Each value comes from its binding's get(), so whether the activity receives a shared or a
    // fresh instance depends on how that binding is scoped, not on this adapter.
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // Runs last, so the superclass fields are filled after all of FolioActivity's own fields have
    // been assigned.
    supertype.injectMembers(object);
  }

}
