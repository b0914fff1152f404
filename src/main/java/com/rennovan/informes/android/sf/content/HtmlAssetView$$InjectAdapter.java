/*
 * Fills the injected fields of an existing HtmlAssetView through Dagger's binding API. attach
 * resolves one binding for each dependency, plus a members binding for DpsAbstractWebView.
 * getDependencies reports all three as members-injection needs. injectMembers assigns the two
 * fields and then hands the object to the supertype binding so the inherited fields are filled
 * too. attach must run before injectMembers, because the bindings stay null until then.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // The null provide key means this adapter can only inject a view that already exists and never
    // constructs one. The false flag marks the binding as not a singleton.
    super(null, "members/com.rennovan.informes.android.sf.content.HtmlAssetView", false, com.rennovan.informes.android.sf.content.HtmlAssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory", com.rennovan.informes.android.sf.content.HtmlAssetView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", com.rennovan.informes.android.sf.content.HtmlAssetView.class);
    // The two trailing flags let this binding resolve even when DpsAbstractWebView declares no
    // injectable members, and mark it as a library binding.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.rennovan.informes.android.sf.webview.DpsAbstractWebView", com.rennovan.informes.android.sf.content.HtmlAssetView.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(com.rennovan.informes.android.sf.content.HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._networkUtils = _networkUtils.get();
    supertype.injectMembers(object);
  }

}
