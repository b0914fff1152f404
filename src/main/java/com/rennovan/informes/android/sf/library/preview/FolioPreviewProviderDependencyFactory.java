/*
 * Creates the pieces FolioPreviewProvider is built from: a memory cache, a disk cache, a remote
 * preview provider and prefetchers. The shared services it receives are passed on to them. The
 * disk cache is given the field-injected helper, which Dagger sets after the constructor, so
 * createDiskCache should only be called on an instance whose injection has finished.
 */
package com.rennovan.informes.android.sf.library.preview;

import android.content.Context;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory {

	private static final String DISK_CACHE_DIRECTORY_NAME = "FolioPreviewProviderCache";
	/**
	 * Set by field injection after construction, not by the constructor; null until then.
	 */
	@Inject ApplicationOpenHelper _helper;
	private final SignalFactory _signalFactory;
	private final BackgroundExecutor _executor;
	private final FileUtils _fileUtils;
	private final BitmapFactory _bitmapFactory;
	private final StreamFactory _streamFactory;
	private final DistributionService _distributionService;

	@Inject
	public FolioPreviewProviderDependencyFactory(final SignalFactory signalFactory,
	                                             final BackgroundExecutor executor,
	                                             final FileUtils fileUtils,
	                                             final BitmapFactory bitmapFactory,
	                                             final StreamFactory streamFactory,
	                                             final DistributionService distributionService) {
		_signalFactory = signalFactory;
		_executor = executor;
		_fileUtils = fileUtils;
		_bitmapFactory = bitmapFactory;
		_streamFactory = streamFactory;
		_distributionService = distributionService;
	}

	/**
	 * Context.getDir returns a private app directory with this name, creating it if needed, so
	 * every disk cache shares one location.
	 */
	private static File getCacheDirectory() {
		Context context = MainApplication.getAppContext();
		File previewCacheDirectory = context.getDir(DISK_CACHE_DIRECTORY_NAME, Context.MODE_PRIVATE);
		return previewCacheDirectory;
	}

	/**
	 * Each call creates a new cache object over the same directory, with a RecordManager built on
	 * the helper.
	 */
	public PreviewCache createDiskCache() {
		return new DiskPreviewCache(getCacheDirectory(),
				new DiskPreviewCache.RecordManager(_helper), _fileUtils, _streamFactory, _bitmapFactory,
				_executor);

	}

	/**
	 * Each call returns a new, separate memory cache.
	 */
	public PreviewCache createMemoryCache() {
		return new MemoryPreviewCache();
	}

	public PreviewProvider createRemotePreviewProvider() {
		return new RemotePreviewProvider(_distributionService, _bitmapFactory);
	}

	/**
	 * Combines the caller's cache, provider, widths, folios and orientation with this factory's
	 * signal factory and executor.
	 */
	public PreviewPrefetcher createPreviewPrefetcher(final PreviewCache cache, final FolioPreviewProvider provider,
	                                                 final PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
	                                                 final int portraitWidth, final int landscapeWidth,
	                                                 final List<Folio> foliosToCache,
	                                                 final Orientation highPriorityOrientation) {
		return new PreviewPrefetcher(cache, provider, priorityGenerator, portraitWidth, landscapeWidth, foliosToCache,
				highPriorityOrientation, _signalFactory, _executor);
	}
}
