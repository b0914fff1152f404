/*
 * Supplies the MediaPlaybackManager instance to Dagger and fills its two injected fields. attach
 * resolves the bindings for ActivityLifecycleService and MediaUtils, and getDependencies lists
 * both as members-injection needs. get builds the manager with its no-argument constructor and
 * then calls injectMembers on it.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // Unlike a members-only adapter, this one has a provide key, so it can create instances. The
    // true flag marks the resulting binding as a singleton.
    super("com.rennovan.informes.android.sf.content.MediaPlaybackManager", "members/com.rennovan.informes.android.sf.content.MediaPlaybackManager", true, com.rennovan.informes.android.sf.content.MediaPlaybackManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.rennovan.informes.android.sf.utils.ActivityLifecycleService", com.rennovan.informes.android.sf.content.MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.MediaUtils", com.rennovan.informes.android.sf.content.MediaPlaybackManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public com.rennovan.informes.android.sf.content.MediaPlaybackManager get() {
    com.rennovan.informes.android.sf.content.MediaPlaybackManager result = new com.rennovan.informes.android.sf.content.MediaPlaybackManager();
    // This runs after the constructor returns, so the two fields are assigned here even when the
    // constructor found no application to inject from.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.rennovan.informes.android.sf.content.MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }

}
