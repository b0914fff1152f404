/*
 * Creates TransactionApi instances for the Dagger 1 object graph and injects their dependencies
 * through fields, since the constructor takes no arguments. The linker first calls attach to
 * resolve one binding per injected field, plus a members binding for the JsApiService parent.
 * getDependencies then reports these bindings so the graph can check and link them. get() builds a
 * new instance and hands it to injectMembers. That method fills this class's five fields and then
 * lets the parent binding inject the inherited members.
 */
package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi>
        implements Provider<TransactionApi>, MembersInjector<TransactionApi>
{

    private Binding<OperationFactory> _libraryOperationFactory;
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationManager> _operationManager;
    private Binding<BackgroundExecutor> _executor;
    private Binding<JsApiService> supertype;

    public TransactionApi$$InjectAdapter()
    {
        // The first key lets other classes obtain a TransactionApi and the "members/" key lets an
        // existing instance have its fields filled. The true flag marks the binding as a
        // singleton, which matches the @Singleton annotation on the class.
        super("com.rennovan.informes.android.sf.jsapi.TransactionApi", "members/com.rennovan.informes.android.sf.jsapi.TransactionApi", true, TransactionApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationFactory", TransactionApi.class);
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", TransactionApi.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", TransactionApi.class);
        _operationManager = (Binding<OperationManager>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationManager", TransactionApi.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", TransactionApi.class);
        // This requests the parent class's members binding rather than a provider binding, so
        // injectMembers can fill fields declared on JsApiService.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.rennovan.informes.android.sf.jsapi.JsApiService", TransactionApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into injectMembersBindings and none into getBindings, because
        // construction needs nothing and all injection happens through fields.
        injectMembersBindings.add(_libraryOperationFactory);
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(supertype);
    }

    @Override
    public TransactionApi get()
    {
        TransactionApi result = new TransactionApi();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TransactionApi object)
    {
        object._libraryOperationFactory = _libraryOperationFactory.get();
        object._authenticationProvider = _authenticationProvider.get();
        object._libraryModel = _libraryModel.get();
        object._operationManager = _operationManager.get();
        object._executor = _executor.get();
        // Parent fields are injected after this class's own fields, through the members binding
        // requested in attach.
        supertype.injectMembers(object);
    }
}
