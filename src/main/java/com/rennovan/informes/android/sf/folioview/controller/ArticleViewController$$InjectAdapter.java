/*
 * Dagger binding that fills the seven @Inject fields of ArticleViewController, whose constructor
 * calls the application graph's inject(this) on itself. The linker first calls attach to resolve
 * one binding per dependency by its class-name key. getDependencies then reports those bindings so
 * they can be linked. injectMembers later copies an instance from each binding into the matching
 * field, so it only works after attach has run.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.rennovan.informes.android.sf.folioview.controller.ArticleViewController}
 *
 * Injects its dependencies.
 *
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController>
        implements MembersInjector<ArticleViewController> {

    private Binding<ArticleCacheUtilities> _articleCacheUtilities;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<NavigationController> _navController;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;

    public ArticleViewController$$InjectAdapter() {
        // The provide key is null and the members key carries the "members/" prefix, so this
        // binding only injects fields into an existing object and never constructs one; false
        // marks it as not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.folioview.controller.ArticleViewController", false,
                ArticleViewController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and ArticleViewController.class
        // is passed as the requesting type. The cast is unchecked because requestBinding returns
        // an untyped binding.
        _controllerFactory =
                (Binding<ViewControllerFactory>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory",
                        ArticleViewController.class);
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.ViewFactory", ArticleViewController.class);
        _articleCacheUtilities =
                (Binding<ArticleCacheUtilities>)
                        linker.requestBinding("com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities", ArticleViewController.class);
        _folioViewUtils =
                (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", ArticleViewController.class);
        _threadUtils =
                (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", ArticleViewController.class);
        _memoryManager =
                (Binding<MemoryManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MemoryManager", ArticleViewController.class);
        _navController =
                (Binding<NavigationController>)
                        linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.NavigationController", ArticleViewController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members-injection set and none into the get set, because
        // no constructor arguments are injected.
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_articleCacheUtilities);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_navController);
    }

    @Override
    public void injectMembers(ArticleViewController object) {
        // These direct assignments depend on the target fields being package-private and on this
        // adapter living in the same package as ArticleViewController.
        object._controllerFactory = _controllerFactory.get();
        object._viewFactory = _viewFactory.get();
        object._articleCacheUtilities = _articleCacheUtilities.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._memoryManager = _memoryManager.get();
        object._navController = _navController.get();
    }

}
