/*
 * Dagger binding that builds InstantDownloadUtils and fills its five injected fields. The linker
 * first calls attach to resolve each dependency's binding by key. getDependencies then reports
 * those bindings as members-injection dependencies. After that, get or injectMembers copies each
 * binding's current instance into the matching package-private field.
 */
package com.rennovan.informes.android.sf.instantviewing;

import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code InstantDownloadUtils}
 */
public final class InstantDownloadUtils$$InjectAdapter extends Binding<InstantDownloadUtils>
        implements Provider<InstantDownloadUtils>, MembersInjector<InstantDownloadUtils> {
    /**
     * These stay null until attach runs, so injectMembers depends on all five being resolved
     * first.
     */
    private Binding<InstantViewingUtils> _instantViewingUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FileUtils> _fileUtils;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<SignalFactory> _signalFactory;

    public InstantDownloadUtils$$InjectAdapter() {
        // Passes the provide key, the members key prefixed with "members/", false for not
        // singleton, and the class that requires it; as get shows, each request builds a fresh
        // object.
        super("com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils", "members/com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils", false, InstantDownloadUtils.class);
    }

    /**
     * Used internally by dagger to inject fields into requested types as necessary.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request names the dependency by its fully qualified class name and records
        // InstantDownloadUtils as the type requiring it.
        _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils", InstantDownloadUtils.class);
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.StreamFactory", InstantDownloadUtils.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", InstantDownloadUtils.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader", InstantDownloadUtils.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", InstantDownloadUtils.class);
    }

    /**
     * Used internally by dagger to inject fields into requested types as necessary.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into the members-injection set and none into getBindings, since the
        // dependencies arrive through fields, not constructor parameters.
        injectMembersBindings.add(_instantViewingUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_signalFactory);
    }

    @Override
    public InstantDownloadUtils get() {
        // The no-argument constructor runs first and the fields are filled afterwards, so the
        // constructor itself never sees injected values.
        InstantDownloadUtils result = new InstantDownloadUtils();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InstantDownloadUtils object) {
        object._instantViewingUtils = _instantViewingUtils.get();
        object._streamFactory = _streamFactory.get();
        object._fileUtils = _fileUtils.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._signalFactory = _signalFactory.get();
    }


}
