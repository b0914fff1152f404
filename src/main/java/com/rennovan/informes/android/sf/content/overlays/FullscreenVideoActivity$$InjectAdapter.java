/*
 * Lets Dagger build FullscreenVideoActivity instances and fill their injected fields. attach asks
 * the Linker for the DeviceUtils, FolioViewModel and MediaPlaybackManager bindings by key string,
 * and for the members binding of DpsActivity. getDependencies reports all of these to the linker.
 * injectMembers then copies each provided value into the activity and finishes with the supertype.
 * attach must run before get or injectMembers, or the binding fields are still null.
 */
package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FullscreenVideoActivity}'s members.
 * The linker uses this class to satisfy dependencies during injection.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
implements Provider<FullscreenVideoActivity>, MembersInjector<FullscreenVideoActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<DpsActivity> supertype;

  public FullscreenVideoActivity$$InjectAdapter() {
    // The arguments are the provide key, the members key ("members/" prefix), singleton false so
    // each get() builds a new activity, and the class requiring it.
    super("com.rennovan.informes.android.sf.content.overlays.FullscreenVideoActivity", "members/com.rennovan.informes.android.sf.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", FullscreenVideoActivity.class);
    _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
    _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.rennovan.informes.android.sf.content.MediaPlaybackManager", FullscreenVideoActivity.class);
    // The "members/" key asks for DpsActivity's member injector rather than a provider. The last
    // two flags mean injections are not required and the binding may be a library binding.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.rennovan.informes.android.sf.utils.DpsActivity", FullscreenVideoActivity.class, false, true);
  }

  /**
   * Only injectMembersBindings is filled, because the activity is built by its no-argument
   * constructor and takes no constructor dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(supertype);
  }

  @Override public FullscreenVideoActivity get() {
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FullscreenVideoActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._mediaManager = _mediaManager.get();
    // The supertype runs last so that DpsActivity's own injected fields are set as well.
    supertype.injectMembers(object);
  }

}
