package com.rennovan.informes.android.sf.webview;

import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.rennovan.informes.android.sf.webview.DpsWebViewGestureListener}.
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
    private Binding<TrackerService> _trackerService;
    private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

    /**
     * Creates a new binding to inject the members of a {@code DpsWebViewGestureListener}.
     */
    public DpsWebViewGestureListener$$InjectAdapter() {
        // A null provide key means the graph can only inject members of an existing instance and
        // never constructs one. False marks it as not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.webview.DpsWebViewGestureListener", false,
                DpsWebViewGestureListener.class);
    }

    /**
     * Links this binding with its method's dependencies.
     * 
     * @param linker
     *            a linker used to resolve the dependency bindings.
     */
    @Override
    public void attach(Linker linker) {
        _trackerService = (Binding<TrackerService>) linker.requestBinding(
                "com.rennovan.informes.android.sf.analytics.TrackerService",
                DpsWebViewGestureListener.class);
        // The superclass is linked as well, so any injected fields declared in
        // SimpleOnGestureListener are filled too.
        supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding(
                "members/com.rennovan.informes.android.sf.folioview.gesture.OnGestureListener$SimpleOnGestureListener",
                DpsWebViewGestureListener.class, false, true);
    }

    /**
     * Returns the binding's member dependencies.
     * 
     * @param getBindings
     *            members injections whose dependencies should be added to this method's collection.
     * @param injectMembersBindings
     *            members injections whose dependencies should be added to this method's collection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects {@code members}' members.
     * 
     * @param members
     *            an object whose members need injection. This object's members' dependencies are either
     *            freshly-injected or injected from its static Members Injector.
     */
    @Override
    public void injectMembers(DpsWebViewGestureListener members) {
        // This class's own field is set first, then the superclass members are injected.
        members._trackerService = _trackerService.get();
        supertype.injectMembers(members);
    }
}
