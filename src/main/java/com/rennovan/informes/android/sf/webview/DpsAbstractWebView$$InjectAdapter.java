/*
 * Dagger members injector for DpsAbstractWebView. It never creates views, because the provide key
 * passed to the superclass is null; it only fills the five @Inject fields of an existing instance.
 * The linker first calls attach to resolve each dependency binding by its class-name key.
 * getDependencies then reports those bindings for graph checking, and injectMembers copies each
 * binding's value into the view. injectMembers therefore needs attach to have run first, or the
 * binding fields are still null.
 */
package com.rennovan.informes.android.sf.webview;

import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<DpsAbstractWebView>} implementation which injects
 * the annotated fields.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewGestureDetector> _centralGestureDetector;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<WebViewUtils> _webViewUtils;

  public DpsAbstractWebView$$InjectAdapter() {
    // The false flag means this binding is not treated as a singleton.
    super(null, "members/com.rennovan.informes.android.sf.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the key under which the graph binds that type; the second
    // argument names the class requesting it.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", DpsAbstractWebView.class);
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector", DpsAbstractWebView.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", DpsAbstractWebView.class);
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.web.WebViewUtils", DpsAbstractWebView.class);
  }

  /**
   * Used internally to gather all dependencies of a given binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into the get set, because this binding
    // never constructs the object.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_centralGestureDetector);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_webViewUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // Direct field writes work because the adapter shares the view's package, which gives it
    // access to the protected fields and to the package-private _webViewUtils.
    object._signalFactory = _signalFactory.get();
    object._centralGestureDetector = _centralGestureDetector.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._webViewUtils = _webViewUtils.get();
  }

}
