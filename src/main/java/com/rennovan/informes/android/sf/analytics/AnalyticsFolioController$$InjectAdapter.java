package com.rennovan.informes.android.sf.analytics;

import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using <a href="http://square.github.com/dagger">Dagger</a> .
 */
public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController>implements Provider<AnalyticsFolioController>, MembersInjector<AnalyticsFolioController>{
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public AnalyticsFolioController$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching the @Singleton on the class.
    super("com.rennovan.informes.android.sf.analytics.AnalyticsFolioController", "members/com.rennovan.informes.android.sf.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Both keys are fully qualified type names and must match the bindings that provide these
    // types.
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
    _trackerService = (Binding<TrackerService>)linker.requestBinding("com.rennovan.informes.android.sf.analytics.TrackerService", AnalyticsFolioController.class);
  }

  /**
   * Used internally to get dependencies of a given type
   * @param getBindings set of dependencies
   * @param injectMembersBindings set of members-injection dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies because the constructor takes no arguments.
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  /**
   * Used to retrieve the constructed instance for injection or to return from
   * a call to an {@literal @Provides} method.
   * @return the instance
   */
  @Override
  public AnalyticsFolioController get() {
    // The constructor runs before the fields are injected, so it must not use _trackerService or
    // _folioViewUtils; it only resets the position.
    AnalyticsFolioController result = new AnalyticsFolioController();
    injectMembers(result);
    return result;
  }

  /**
   * Used to populate an instance that already exists (not constructed via Dagger)
   */
  @Override
  public void injectMembers(AnalyticsFolioController object) {
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}
