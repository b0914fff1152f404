/*
 * Fills the injectable instance fields of a BaseFolioDownload from a Dagger 1 object graph. The
 * linker first calls attach, which looks up one binding per field by its fully qualified type
 * name, plus a members binding for the Operation superclass. getDependencies then reports all of
 * them so the graph can check and link them. Finally injectMembers copies each binding's value
 * into the matching field and passes the same object to the superclass binding. The adapter keeps
 * only the bindings, not the values, so every injectMembers call asks each binding again.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.utils.AlertUtils;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.NotificationHelper;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding on a {@link BaseFolioDownload} instance's members.
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload>
        implements MembersInjector<BaseFolioDownload> {
    /**
     * Each field holds the binding for one injected field of BaseFolioDownload, keyed by that
     * field's type name. All of them stay null until attach runs, so calling injectMembers before
     * attach would throw a NullPointerException.
     */
    private Binding<PersistenceUtils> _persistenceUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<DownloadManager> _downloadManager;
    private Binding<DistributionService> _distributionService;
    private Binding<NotificationHelper> _notificationHelper;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<TrackerService> _trackerService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<AlertUtils> _alertUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<InstantViewingUtils> _instantViewingUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<InstantDownloadUtils> _instantDownloadUtils;
    private Binding<FolioPreviewProvider> _folioPreviewProvider;
    /**
     * This is the members binding of Operation, so fields declared on the superclass get injected
     * as well.
     */
    private Binding<Operation> supertype;

    public BaseFolioDownload$$InjectAdapter() {
        // A null provide key with a "members/" key means this binding can inject into an existing
        // object but never create one; the false marks it as not a singleton.
        super(null, "members/com.rennovan.informes.android.sf.library.operation.BaseFolioDownload", false, BaseFolioDownload.class);
    }

    @Override
    public void attach(Linker linker) {
        _persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.PersistenceUtils", BaseFolioDownload.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.OperationFactory", BaseFolioDownload.class);
        _downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.rennovan.informes.android.sf.library.operation.DownloadManager", BaseFolioDownload.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("com.rennovan.informes.android.sf.distribution.DistributionService", BaseFolioDownload.class);
        _notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NotificationHelper", BaseFolioDownload.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", BaseFolioDownload.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.TrackerService", BaseFolioDownload.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", BaseFolioDownload.class);
        _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.AlertUtils", BaseFolioDownload.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", BaseFolioDownload.class);
        _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils", BaseFolioDownload.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", BaseFolioDownload.class);
        _instantDownloadUtils = (Binding<InstantDownloadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils", BaseFolioDownload.class);
        _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", BaseFolioDownload.class);
        // Passing false for mustHaveInjections lets Operation link even if it declares no
        // injectable fields of its own.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", BaseFolioDownload.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_persistenceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_notificationHelper);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_alertUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_instantViewingUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_instantDownloadUtils);
        injectMembersBindings.add(_folioPreviewProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(BaseFolioDownload object) {
        object._persistenceUtils = _persistenceUtils.get();
        object._operationFactory = _operationFactory.get();
        object._downloadManager = _downloadManager.get();
        object._distributionService = _distributionService.get();
        object._notificationHelper = _notificationHelper.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._trackerService = _trackerService.get();
        object._executor = _executor.get();
        object._networkUtils = _networkUtils.get();
        object._alertUtils = _alertUtils.get();
        object._fileUtils = _fileUtils.get();
        object._instantViewingUtils = _instantViewingUtils.get();
        object._settingsService = _settingsService.get();
        object._instantDownloadUtils = _instantDownloadUtils.get();
        object._folioPreviewProvider = _folioPreviewProvider.get();
        // Runs after this class's own fields are set, so superclass injection always happens last.
        supertype.injectMembers(object);
    }

}
