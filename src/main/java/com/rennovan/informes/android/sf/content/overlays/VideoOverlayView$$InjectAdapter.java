/*
 * Injects the seven @Inject fields of VideoOverlayView from a Dagger 1 object graph. attach asks
 * the Linker for one binding per dependency, keyed by the dependency's fully qualified class name
 * and requested on behalf of VideoOverlayView. getDependencies reports those bindings as
 * members-injection dependencies so the graph can link them. injectMembers then takes an instance
 * from each binding and stores it in the matching package-visible field of the view. attach must
 * run first, because until then every binding field here is null and both later methods would
 * fail.
 */
package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector binding for VideoOverlayView.
 */
public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView> implements MembersInjector<VideoOverlayView> {
  /**
   * Each field holds the binding for the same-named field of VideoOverlayView and stays null until
   * attach assigns it.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<InstantViewingUtils> _instantViewingUtils;

  public VideoOverlayView$$InjectAdapter() {
    // The null provide key together with the "members/" key registers this binding only for
    // filling the fields of an existing VideoOverlayView; it never constructs one.
    super(null, "members/com.rennovan.informes.android.sf.content.overlays.VideoOverlayView", NOT_SINGLETON, VideoOverlayView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the binding key of the injected type exactly, or linking reports a
    // missing binding for VideoOverlayView.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", VideoOverlayView.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector", VideoOverlayView.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", VideoOverlayView.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", VideoOverlayView.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MediaPlaybackManager", VideoOverlayView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", VideoOverlayView.class);
    _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils", VideoOverlayView.class);
  }

  /**
   * Used internally to obtain dependencies for recursive injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings rather than getBindings, because they are needed for
    // field injection and not for a constructor.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_instantViewingUtils);
  }

  @Override
  public void injectMembers(VideoOverlayView object) {
    // Reached through the constructor's inject(this) call, so these values are in place before the
    // constructor reads _executor and _instantViewingUtils.
    object._signalFactory = _signalFactory.get();
    object._gestureDetector = _gestureDetector.get();
    object._folioViewModel = _folioViewModel.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._threadUtils = _threadUtils.get();
    object._instantViewingUtils = _instantViewingUtils.get();
  }

}
