/*
 * Supplies OverlayFactory instances to the Dagger 1 object graph by building the factory with its
 * no-argument constructor and then filling its fourteen @Inject fields from other bindings. attach
 * must run first, because it looks up each dependency's binding by key through the Linker.
 * getDependencies reports those same bindings to the graph. get or injectMembers then reads a
 * value from each binding. Each adapter field matches one injected field of OverlayFactory.
 */
package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.BitmapUtils;
import com.rennovan.informes.android.sf.utils.MediaUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements Provider<OverlayFactory>, MembersInjector<OverlayFactory> {
  /**
   * Each binding field stays null until attach runs, and injectMembers dereferences all of them,
   * so injecting before linking fails with a NullPointerException.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<OverlayBindingActionService> _bindingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;
  private Binding<InstantViewingUtils> _instantViewingUtils;

  public OverlayFactory$$InjectAdapter() {
    // The first key is the fully qualified class name used to provide the type, and the second,
    // with the "members/" prefix, is used for member injection. true marks the binding as a
    // singleton, matching @Singleton on OverlayFactory, so the graph hands out one shared
    // instance.
    super("com.rennovan.informes.android.sf.content.overlays.OverlayFactory", "members/com.rennovan.informes.android.sf.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are plain strings of fully qualified class names, so renaming or moving any dependency
    // class means changing the matching string here. OverlayFactory.class is passed as the type
    // that requires the binding.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.RendererFactory", OverlayFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", OverlayFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", OverlayFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.rennovan.informes.android.sf.pdf.PdfManager", OverlayFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", OverlayFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", OverlayFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", OverlayFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.rennovan.informes.android.sf.utils.ActivityLifecycleService", OverlayFactory.class);
    _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.BitmapUtils", OverlayFactory.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MediaPlaybackManager", OverlayFactory.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.MediaUtils", OverlayFactory.class);
    _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils", OverlayFactory.class);
  }

  /**
   * Used internally to gather bindings for this provider at run time.
   * Contributes the type to the given {@code Set} if bindings are
   * applicable.
   */
  @Override public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependencies) {
    // injectedBindings is left untouched, and all fourteen linked bindings go into dependencies so
    // the graph can check and order them.
    dependencies.add(_rendererFactory);
    dependencies.add(_folioViewUtils);
    dependencies.add(_bitmapFactory);
    dependencies.add(_pdfManager);
    dependencies.add(_folioViewModel);
    dependencies.add(_threadUtils);
    dependencies.add(_signalFactory);
    dependencies.add(_activityLifecycleService);
    dependencies.add(_bindingService);
    dependencies.add(_bitmapUtils);
    dependencies.add(_executor);
    dependencies.add(_mediaManager);
    dependencies.add(_mediaUtils);
    dependencies.add(_instantViewingUtils);
  }

  /**
   * Returns an instance of {@code OverlayFactory} and sets any
   * injectable fields.  Do not invoke directly.
   */
  @Override public OverlayFactory get() {
    // The instance is fully injected before it is returned, so callers never see a factory with
    // null service fields.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} fields in the given instance.  Do not
   * invoke directly.
   */
  @Override public void injectMembers(OverlayFactory object) {
    // Fields are assigned directly rather than through setters, which requires OverlayFactory's
    // injected fields to stay non-private and in this package; each value comes from the binding
    // resolved in attach.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._bindingService = _bindingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
    object._instantViewingUtils = _instantViewingUtils.get();
  }
}
