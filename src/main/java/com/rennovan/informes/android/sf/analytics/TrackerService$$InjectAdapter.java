/*
 * Supplies TrackerService instances to Dagger's object graph and fills the five injected fields of
 * existing ones. The linker calls attach first, resolving one binding per dependency by its
 * class-name key. getDependencies reports those bindings for linking. get builds a service, then
 * injectMembers copies each binding's value into the matching field; calling either before attach
 * hits null bindings.
 */
package com.rennovan.informes.android.sf.analytics;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the TrackerService.
 */
public final class TrackerService$$InjectAdapter extends Binding<TrackerService> implements Provider<TrackerService>, MembersInjector<TrackerService> {
    private Binding<SettingsService> _settingsService;
    private Binding<SignalFactory> _signalFactory;
    private Binding<com.rennovan.informes.android.sf.analytics.OmnitureTracker> _defaultTracker;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<NetworkUtils> _networkUtils;

    public TrackerService$$InjectAdapter() {
        // The two keys are the provide and members keys for TrackerService; true marks the binding
        // as a singleton, matching the class's @Singleton annotation.
        super("com.rennovan.informes.android.sf.analytics.TrackerService", "members/com.rennovan.informes.android.sf.analytics.TrackerService", true, TrackerService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", TrackerService.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", TrackerService.class);
        _defaultTracker = (Binding<com.rennovan.informes.android.sf.analytics.OmnitureTracker>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.OmnitureTracker", TrackerService.class);
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", TrackerService.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", TrackerService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into the members set rather than the get set, since they are assigned as
        // fields, not passed to the constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_defaultTracker);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_networkUtils);
    }

    @Override
    public TrackerService get() {
        // TrackerService's constructor runs first, so it registers for activity callbacks while
        // all five injected fields are still null.
        TrackerService result = new TrackerService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TrackerService object) {
        object._settingsService = _settingsService.get();
        object._signalFactory = _signalFactory.get();
        object._defaultTracker = _defaultTracker.get();
        object._deviceUtils = _deviceUtils.get();
        object._networkUtils = _networkUtils.get();
    }

}
