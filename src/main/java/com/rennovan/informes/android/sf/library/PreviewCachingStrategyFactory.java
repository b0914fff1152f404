package com.rennovan.informes.android.sf.library;

import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to support creation of preview caching strategies injected with instance of preview provider.
 */
@Singleton
public class PreviewCachingStrategyFactory {

    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {
    }

    public PreviewCachingStrategy create(CoverGridView coverGridView) {
        return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
    }

}
