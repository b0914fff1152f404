package com.rennovan.informes.android.sf.webview;

import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.rennovan.informes.android.sf.webview.DpsWebViewJavascriptInterface}.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
    private Binding<NavigationController> _navigationController;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    /**
     * Creates a new binding to inject the members of a {@code DpsWebViewJavascriptInterface}.
     */
    public DpsWebViewJavascriptInterface$$InjectAdapter() {
        // Members-only binding: there is no provide key, so the graph fills fields but never
        // creates instances. It is not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.webview.DpsWebViewJavascriptInterface", false,
                DpsWebViewJavascriptInterface.class);
    }

    /**
     * Links this binding with its method's dependencies.
     * 
     * @param linker
     *            a linker used to resolve the dependency bindings.
     */
    @Override
    public void attach(Linker linker) {
        // These keys must match the fully qualified types bound in a module, or linking fails.
        _navigationController = (Binding<NavigationController>) linker.requestBinding(
                "com.rennovan.informes.android.sf.folioview.controller.NavigationController",
                DpsWebViewJavascriptInterface.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding(
                "com.rennovan.informes.android.sf.utils.ExternalIntentHandler",
                DpsWebViewJavascriptInterface.class);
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
        // Both dependencies go only into the members set, since nothing is constructor-injected.
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_externalIntentHandler);
    }

    /**
     * Injects {@code members}' members.
     * 
     * @param members
     *            an object whose members need injection. This object's members' dependencies are either
     *            freshly-injected or injected from its static Members Injector.
     */
    @Override
    public void injectMembers(DpsWebViewJavascriptInterface members) {
        // The bound instances are written straight into the package-visible fields.
        members._navigationController = _navigationController.get();
        members._externalIntentHandler = _externalIntentHandler.get();
    }
}
