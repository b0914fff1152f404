/*
 * Supplies ArticleCacheUtilities instances to Dagger's object graph. The linker must call attach
 * first to look up bindings for FileUtils and StreamFactory. After that, get builds a fresh
 * instance and injectMembers copies one value from each binding into the instance's
 * package-visible fields.
 */
package com.rennovan.informes.android.sf.folioview.cache;

import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ArticleCacheUtilities>} implementation which satisfies
 * Dagger's requirements for field injection on instances of ArticleCacheUtilities.
 */
public final class ArticleCacheUtilities$$InjectAdapter extends Binding<ArticleCacheUtilities>
        implements Provider<ArticleCacheUtilities>, MembersInjector<ArticleCacheUtilities> {
    private Binding<FileUtils> _fileUtils;
    private Binding<StreamFactory> _streamFactory;

    /**
     * Passes the provide key, the members key, true to mark the binding as a singleton, and the
     * class that requires it.
     */
    public ArticleCacheUtilities$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities", "members/com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities", true, ArticleCacheUtilities.class);
    }

    @Override
    public void attach(Linker linker) {
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", ArticleCacheUtilities.class);
        _streamFactory = (Binding<StreamFactory>)linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.StreamFactory", ArticleCacheUtilities.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies go only into the members set because the constructor takes no
        // arguments. The getBindings set is left untouched.
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_streamFactory);
    }

    @Override
    public ArticleCacheUtilities get() {
        ArticleCacheUtilities result = new ArticleCacheUtilities();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticleCacheUtilities object) {
        // Both binding fields are null until attach has run, so this must only be called after
        // linking.
        object._fileUtils = _fileUtils.get();
        object._streamFactory = _streamFactory.get();
    }
}
