package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Folio;

import java.util.List;

/**
 * A provider that keeps the previews given to it.
 */
public interface PreviewCache extends PreviewProvider {

	/**
	 * Keeps the preview for the descriptor, replacing any kept before. The cache takes its own
	 * reference if it needs one; the caller keeps its own.
	 */
	void cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor) throws Exception;

	/**
	 * @return whether getPreview would find the preview for the descriptor
	 */
	boolean hasPreview(PreviewDescriptor descriptor);

	/**
	 * Drops the previews of every folio not in the list.
	 */
	void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
