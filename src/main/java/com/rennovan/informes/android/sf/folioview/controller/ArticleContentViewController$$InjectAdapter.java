/*
 * Fills the seven injected fields of ArticleContentViewController from the application's Dagger
 * object graph. attach looks up one binding per dependency through the Linker. getDependencies
 * reports all of them as members-injection dependencies, so the graph links them before use.
 * injectMembers then copies each binding's get() result into the matching package-visible field of
 * the target. attach must run before getDependencies or injectMembers, because until then every
 * binding field is null.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.analytics.AnalyticsFolioController;
import com.rennovan.informes.android.sf.content.ContentFactory;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.content.overlays.OverlayFactory;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} to inject dependencies of {@link ArticleContentViewController}
 */
public final class ArticleContentViewController$$InjectAdapter extends Binding<ArticleContentViewController> implements MembersInjector<ArticleContentViewController> {
    private Binding<AnalyticsFolioController> _analyticsFolioController;
    private Binding<ContentFactory> _contentFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<OverlayFactory> _overlayFactory;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ViewFactory> _viewFactory;

    public ArticleContentViewController$$InjectAdapter() {
        // The null provide key means this binding can only inject fields into an existing instance
        // and cannot construct one. The "members/" key identifies it in the graph, and false marks
        // it as not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.folioview.controller.ArticleContentViewController", false, ArticleContentViewController.class);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class name, and the target class is
        // passed as the type that requires it. The cast is unchecked, so the key string and the
        // field's type must name the same class.
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.ViewFactory", ArticleContentViewController.class);
        _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.ContentFactory", ArticleContentViewController.class);
        _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.overlays.OverlayFactory", ArticleContentViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", ArticleContentViewController.class);
        _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.AnalyticsFolioController", ArticleContentViewController.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", ArticleContentViewController.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MemoryManager", ArticleContentViewController.class);
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings, because the target is only field-injected and nothing is
        // passed to a constructor.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_overlayFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_analyticsFolioController);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_memoryManager);
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(ArticleContentViewController object) {
        // Each get() resolves through the linked binding, so scoping decides whether the instance
        // is new or shared.
        object._viewFactory = _viewFactory.get();
        object._contentFactory = _contentFactory.get();
        object._overlayFactory = _overlayFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._analyticsFolioController = _analyticsFolioController.get();
        object._signalFactory = _signalFactory.get();
        object._memoryManager = _memoryManager.get();
    }
}
