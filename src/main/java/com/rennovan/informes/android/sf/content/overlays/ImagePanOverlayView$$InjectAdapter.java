/*
 * Supplies ImagePanOverlayView's three injected fields through Dagger's linker. attach looks up a
 * binding for each dependency type by its fully qualified name, getDependencies reports those
 * bindings, and injectMembers copies each binding's value into the matching field. attach must run
 * before the other two methods, because until then the three binding fields are null.
 */
package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@code @Inject} fields of {@link ImagePanOverlayView}.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // The null provide key and the "members/" key mean this binding only injects fields into an
    // existing object and does not construct one; false marks it as not a singleton.
    super(null, "members/com.rennovan.informes.android.sf.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  /**
   * Used by the injector to initialize this binding.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each lookup is keyed by the dependency's fully qualified class name, with
    // ImagePanOverlayView.class passed as the class that requires it.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.RendererFactory", ImagePanOverlayView.class);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, since they are field
    // dependencies rather than constructor arguments.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }


  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(ImagePanOverlayView object) {
    // Each get() is resolved at injection time, so every call fills the fields with whatever the
    // bindings supply then.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();

  }

}
