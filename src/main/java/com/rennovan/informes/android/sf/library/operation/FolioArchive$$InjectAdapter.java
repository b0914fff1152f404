/*
 * Builds and field-injects FolioArchive objects for the Dagger object graph. The linker first
 * calls attach to look up a binding for each injected field and for the Operation superclass's
 * members. getDependencies then reports all of them as members-injection dependencies, since
 * construction itself needs none. get creates an instance with the no-argument constructor and
 * hands it to injectMembers, which fills the six FolioArchive fields and then lets the superclass
 * binding inject the fields Operation declares.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioArchive$$InjectAdapter
    extends Binding<FolioArchive>
    implements Provider<FolioArchive>, MembersInjector<FolioArchive> {
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<LibraryModel> _libraryModel;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DownloadManager> _downloadManager;
    private Binding<Operation> supertype;

    public FolioArchive$$InjectAdapter() {
        // The provide key and the members key (prefixed members/) name the same class, and the
        // false flag marks the binding as not a singleton, so each get call builds a new
        // FolioArchive.
        super(
            "com.rennovan.informes.android.sf.library.operation.FolioArchive",
            "members/com.rennovan.informes.android.sf.library.operation.FolioArchive",
            false,
            FolioArchive.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _fileUtils = (Binding<FileUtils>)linker
            .requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", FolioArchive.class);
        _settingsService = (Binding<SettingsService>)linker
            .requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", FolioArchive.class);
        _authenticationProvider = (Binding<AuthenticationProvider>)linker
            .requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", FolioArchive.class);
        _libraryModel = (Binding<LibraryModel>)linker
            .requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", FolioArchive.class);
        _executor = (Binding<BackgroundExecutor>)linker
            .requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", FolioArchive.class);
        _downloadManager = (Binding<DownloadManager>)linker
            .requestBinding("com.rennovan.informes.android.sf.library.operation.DownloadManager", FolioArchive.class);
        // The members/ key asks only for field injection of Operation, not for a way to construct
        // one, so its fields are filled on the object this adapter has already built.
        supertype = (Binding<Operation>)linker
            .requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", FolioArchive.class, false, true);
    }

    @Override
    public void getDependencies(
        Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into the members set and nothing into getBindings, because the
        // constructor takes no injected arguments.
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FolioArchive get() {
        FolioArchive result = new FolioArchive();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioArchive object) {
        object._fileUtils = _fileUtils.get();
        object._settingsService = _settingsService.get();
        object._authenticationProvider = _authenticationProvider.get();
        object._libraryModel = _libraryModel.get();
        object._executor = _executor.get();
        object._downloadManager = _downloadManager.get();
        // Superclass fields are injected after the subclass fields; attach must have run first, or
        // every binding here is still null.
        supertype.injectMembers(object);
    }
}
