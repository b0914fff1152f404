package com.rennovan.informes.android.sf.webview;

import com.rennovan.informes.android.sf.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements Provider<DpsWebViewClient>, MembersInjector<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;

  public DpsWebViewClient$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.webview.DpsWebViewClient", "members/com.rennovan.informes.android.sf.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", DpsWebViewClient.class);
  }

  /**
   * Used internally to gather all dependencies of a given binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
  }

  /**
   * Used internally to create instances of {@code DpsWebViewClient} as requested.
   */
  @Override
  public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
  }

}
