package com.rennovan.informes.android.sf.analytics;

import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using <a href="http://square.github.com/dagger">Dagger</a> .
 */
public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor>implements Provider<AnalyticsAppStartCloseMonitor>, MembersInjector<AnalyticsAppStartCloseMonitor>{
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

  public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching the @Singleton on the class.
    super("com.rennovan.informes.android.sf.analytics.AnalyticsAppStartCloseMonitor", "members/com.rennovan.informes.android.sf.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is the fully qualified type name and must match the binding that provides the
    // factory.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
  }

  /**
   * Used internally to get dependencies of a given type
   * @param getBindings set of dependencies
   * @param injectMembersBindings set of members-injection dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The factory is a members-injection dependency because the constructor takes no arguments and
    // the field is set afterwards.
    injectMembersBindings.add(_sharedPreferencesFactory);
  }

  /**
   * Used to retrieve the constructed instance for injection or to return from
   * a call to an {@literal @Provides} method.
   * @return the instance
   */
  @Override
  public AnalyticsAppStartCloseMonitor get() {
    // Fields are injected only after construction, so the constructor must not use
    // _sharedPreferencesFactory.
    AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();
    injectMembers(result);
    return result;
  }

  /**
   * Used to populate an instance that already exists (not constructed via Dagger)
   */
  @Override
  public void injectMembers(AnalyticsAppStartCloseMonitor object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
  }
}
