/*
 * Resolves a folio's preview image for one orientation to a file on disk. doWork gets the preview
 * URL from the distribution service and looks that URL up in the image loader's disc cache. It
 * downloads synchronously only when no cached file exists, and a null bitmap throws
 * FileNotFoundException, which Operation.run records as a failure. getPreviewImagePath returns
 * null until doWork has finished without throwing.
 */
package com.rennovan.informes.android.sf.library.operation;

import android.graphics.Bitmap;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class LoadPreview extends Operation<Void> {

	@Inject
	LibraryModel _libraryModel;

	@Inject
	DistributionService _distributionService;

	@Inject
	FolioViewUtils _folioViewUtils;

	@Inject
	ImageLoader _imageloader;

	private String _previewImagePath;

	private Folio _folio;

	private Orientation _orientation;

	protected LoadPreview(Folio folio, Orientation orientation, int pxWidth,
			int pxHeight) {
		// Passing false makes isStateChanging report this operation's state as stable.
		super(false);

		this._folio = folio;
		this._orientation = orientation;
		// This sets the shared loader so the field is non-null before injection; injectMembers
		// later replaces it with the bound instance.
		_imageloader = ImageLoader.getInstance();
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// The superclass step must come first so the signals exist and the manager has registered
		// this operation; the folio then gets the completion report from triggerCompletion.
		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {

		String url = _distributionService.getLibraryPreviewURL(_folio,
				_orientation);

		File previewFile = _imageloader.getDiscCache().get(url);
		if (!previewFile.exists()) {
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
					"[%s] [Load Preview Operation] [%s] Starting download.",
					Process.myTid(), _folio.getId());

			Bitmap bitmap = _imageloader.loadImageSync(url);
			if (null == bitmap) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
						"[%s] [Load Preview Operation] [%s] download failed.",
						Process.myTid(), _folio.getId());

				throw new FileNotFoundException(_folio.getId()
						+ " download failed.");
			}
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
					"[%s] [Load Preview Operation] [%s] download success.",
					Process.myTid(), _folio.getId());
		}

		// The path comes from the lookup made before any download; the file is not checked again
		// after loadImageSync.
		_previewImagePath = previewFile.getAbsolutePath();
	}

	public String getPreviewImagePath() {
		return _previewImagePath;
	}
}
