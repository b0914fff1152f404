/*
 * Dagger members-injection binding for WebOverlayView. attach looks up the factory binding and the
 * binding for the superclass's members. getDependencies reports both of them, and injectMembers
 * uses them to fill an existing WebOverlayView. attach has to run before injectMembers, because
 * both binding fields stay null until the linker supplies them.
 */
package com.rennovan.informes.android.sf.content.overlays.web;

import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory;
import com.rennovan.informes.android.sf.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;

  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter() {
    // No provide key is passed, so this binding cannot create WebOverlayView instances; it can
    // only inject into objects built elsewhere.
    super(null, "members/com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView", NOT_SINGLETON, WebOverlayView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);
    // The extra flags let the superclass binding resolve even when DpsAbstractWebView declares no
    // injected members itself.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.rennovan.informes.android.sf.webview.DpsAbstractWebView", WebOverlayView.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(WebOverlayView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // The subclass field is set first, then the superclass's own members are injected into the
    // same object.
    supertype.injectMembers(object);
  }

}
