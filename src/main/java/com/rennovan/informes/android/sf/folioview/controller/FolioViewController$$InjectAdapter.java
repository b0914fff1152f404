/*
 * Supplies Dagger's members-injection binding for FolioViewController, which fills that
 * controller's twelve package-private @Inject fields on an instance that already exists. The
 * linker first calls attach to resolve one binding per field type, then getDependencies reports
 * those bindings so the graph can link them, and injectMembers finally copies each binding's
 * current instance into the matching field. The controller's constructor asks the application
 * graph to inject it before it touches _viewFactory, so these steps must finish before the
 * constructor builds its views.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.analytics.AnalyticsFolioController;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Each Binding field is null until attach runs, and injectMembers dereferences every one of them,
 * so calling injectMembers on an unlinked adapter throws NullPointerException.
 */
public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController> implements MembersInjector<FolioViewController> {
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<NavigationController> _navController;
    private Binding<AnalyticsFolioController> _analyticsFolioController;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<MediaPlaybackManager> _mediaManager;

    public FolioViewController$$InjectAdapter() {
        // Passes a null provide key and only a "members/" key, so this binding can fill fields on
        // an instance but cannot create one; false marks it as not a singleton, and the class
        // argument is recorded as the requester of the binding.
        super(null, "members/com.rennovan.informes.android.sf.folioview.controller.FolioViewController", false, FolioViewController.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is a fully qualified type name with no qualifier, so the graph must bind
        // exactly that type; passing FolioViewController.class as the requester lets the linker
        // say who needed a missing binding.
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.ViewFactory", FolioViewController.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory", FolioViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", FolioViewController.class);
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", FolioViewController.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", FolioViewController.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.NavigationController", FolioViewController.class);
        _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.AnalyticsFolioController", FolioViewController.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.rennovan.informes.android.sf.utils.ActivityLifecycleService", FolioViewController.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MemoryManager", FolioViewController.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", FolioViewController.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", FolioViewController.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.rennovan.informes.android.sf.content.MediaPlaybackManager", FolioViewController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All twelve bindings go into the members-injection set and getBindings is left empty,
        // because this adapter only sets fields and never takes constructor arguments.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_navController);
        injectMembersBindings.add(_analyticsFolioController);
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_mediaManager);
    }

    @Override
    public void injectMembers(FolioViewController object) {
        // Writes straight into the target's fields, which works only because this adapter shares a
        // package with FolioViewController; each get() is called once per injection, so a
        // non-singleton dependency gets a fresh instance for every controller injected.
        object._viewFactory = _viewFactory.get();
        object._controllerFactory = _controllerFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._navController = _navController.get();
        object._analyticsFolioController = _analyticsFolioController.get();
        object._activityLifecycleService = _activityLifecycleService.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
        object._folioViewModel = _folioViewModel.get();
        object._mediaManager = _mediaManager.get();
    }
}
