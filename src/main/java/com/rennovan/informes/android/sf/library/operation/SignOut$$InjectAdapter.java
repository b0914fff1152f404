/*
 * Wires the injected services into a SignOut for the Dagger binding system. attach resolves one
 * binding per injected field, plus a members binding for the Operation superclass. getDependencies
 * reports all of them as members-injection dependencies, and get builds a new SignOut and fills it
 * through injectMembers. attach must run before get or injectMembers, since the binding fields
 * stay null until then.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for the SignOut class that handles injection of its parent class
 * as well as its own.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements Provider<SignOut>, MembersInjector<SignOut> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<LibraryModel> _libraryModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<PersistenceManager> _persistenceManager;
    /**
     * Members binding for Operation, used to inject the inherited fields after SignOut's own
     * fields are set.
     */
    private Binding<Operation> operationBinding;

    public SignOut$$InjectAdapter() {
        // The two keys register this adapter both as the provider of SignOut and as its members
        // injector; the false flag marks it as not a singleton, so each get call yields a new
        // instance.
        super("com.rennovan.informes.android.sf.library.operation.SignOut",
                "members/com.rennovan.informes.android.sf.library.operation.SignOut",
                false, SignOut.class);
    }

    @Override
    public void attach(Linker linker) {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", SignOut.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.rennovan.informes.android.sf.entitlement.EntitlementService", SignOut.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", SignOut.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", SignOut.class);
        _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", SignOut.class);
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", SignOut.class);
        // Requested with the members key, so this binding injects Operation's fields into an
        // existing object rather than providing a new Operation.
        operationBinding = (Binding<Operation>)linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", SignOut.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members-injection set because SignOut receives them
        // through fields, not constructor arguments, and getBindings is left empty.
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(operationBinding);
    }

    @Override
    public SignOut get() {
        // The constructor takes no arguments, so every dependency arrives afterwards by field
        // injection.
        SignOut result = new SignOut();
        injectMembers(result);
        return result;
    }

    // inject this class and the parent chain onto the object provided
    @Override
    public void injectMembers(SignOut signOut) {
        signOut._authenticationProvider = _authenticationProvider.get();
        signOut._entitlementService = _entitlementService.get();
        signOut._libraryModel = _libraryModel.get();
        signOut._networkUtils = _networkUtils.get();
        signOut._persistenceManager = _persistenceManager.get();
        signOut._settingsService = _settingsService.get();
        // Runs last, after SignOut's own fields are set, to fill the fields declared on the
        // Operation superclass.
        operationBinding.injectMembers(signOut);
    }
}
