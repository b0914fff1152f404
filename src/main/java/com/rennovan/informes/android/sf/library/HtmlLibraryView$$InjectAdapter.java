/*
 * Dagger adapter that fills HtmlLibraryView's injected field: attach looks up the WebViewUtils
 * binding through the linker, getDependencies reports it as a field dependency, and injectMembers
 * copies its instance into the view, so attach must run before injectMembers.
 */
package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class representation for dependency injection
 */
public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;

  public HtmlLibraryView$$InjectAdapter() {
    // The null provide key means this binding only injects members of an existing view and cannot
    // construct one.
    super(null, "members/com.rennovan.informes.android.sf.library.HtmlLibraryView", false, HtmlLibraryView.class);
  }

  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.rennovan.informes.android.sf.web.WebViewUtils", HtmlLibraryView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings) {
    injectedBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(HtmlLibraryView object) {
    object._webViewUtils = _webViewUtils.get();
  }
}
