/*
 * Dagger members-injection binding for EntitlementBannerView. attach resolves the WebViewUtils
 * binding by its type key, getDependencies reports it, and injectMembers assigns the resolved
 * instance to the view's _webViewUtils field.
 */
package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    // The null provide key and the false singleton flag mean it only injects existing views and
    // cannot construct one.
    super(null, "members/com.rennovan.informes.android.sf.library.EntitlementBannerView", false, EntitlementBannerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }

}
