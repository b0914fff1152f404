/*
 * Injects the two dependencies that OverlayTracker reads into its fields, using the
 * dependency-injection graph. The linker calls attach first to resolve a binding for each field
 * type. getDependencies then reports both as member-injection dependencies, so the graph can check
 * and link them. injectMembers copies the current value of each binding into the tracker's fields,
 * so it only works after attach has filled them. The null provider key and members-only key mean
 * this binding injects existing instances and never constructs an OverlayTracker.
 */
package com.rennovan.informes.android.sf.analytics.overlays;

import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link OverlayTracker}'s members.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayTracker$$InjectAdapter() {
    // NOT_SINGLETON means every injection asks each dependency binding for its value again.
    super(null, "members/com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker", NOT_SINGLETON, OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    // The string keys must match the fully qualified types exactly, or linking fails for
    // OverlayTracker.
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.TrackerService", OverlayTracker.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    // These assignments reach package-private and protected fields directly, which only works
    // because this class shares the tracker's package.
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }

}
