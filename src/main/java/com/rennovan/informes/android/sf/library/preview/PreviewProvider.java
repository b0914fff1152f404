package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.image.RefCountedBitmap;

/**
 * A source of previews.
 */
public interface PreviewProvider {

	/**
	 * The caller owns the reference it gets and releases it.
	 *
	 * @return the preview, or null if this source has none
	 * @throws InterruptedException if the thread is interrupted during the load
	 * @throws Exception if the load fails
	 */
	RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}
