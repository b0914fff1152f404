package com.rennovan.informes.android.sf.webview;

import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.rennovan.informes.android.sf.webview.JavascriptEventToViewerGesture}.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
    private Binding<FolioViewGestureDetector> _centralGestureDetector;

    /**
     * Creates a new binding to inject the members of a {@code JavascriptEventToViewerGesture}.
     */
    public JavascriptEventToViewerGesture$$InjectAdapter() {
        // Members-only binding with no provide key; instances are created by the caller, then
        // injected.
        super(null, "members/com.rennovan.informes.android.sf.webview.JavascriptEventToViewerGesture", false,
                JavascriptEventToViewerGesture.class);
    }

    /**
     * Links this binding with its method's dependencies.
     * 
     * @param linker
     *            a linker used to resolve the dependency bindings.
     */
    @Override
    public void attach(Linker linker) {
        // The key is the fully qualified detector class and must match a binding in the graph.
        _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding(
                "com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector",
                JavascriptEventToViewerGesture.class);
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
        // The detector is a members dependency only; nothing is constructor-injected.
        injectMembersBindings.add(_centralGestureDetector);
    }

    /**
     * Injects {@code members}' members.
     * 
     * @param members
     *            an object whose members need injection. This object's members' dependencies are either
     *            freshly-injected or injected from its static Members Injector.
     */
    @Override
    public void injectMembers(JavascriptEventToViewerGesture members) {
        // The field is assigned from the linked binding every time injectMembers runs.
        members._centralGestureDetector = _centralGestureDetector.get();
    }
}
