/*
 * Keeps preview bitmaps in memory by descriptor, and each entry owns one reference: it is taken on
 * insert and given back on replacement, eviction or trim. The release helper subtracts from the
 * byte total whenever it gives back a reference, so the total stays in step with the map.
 * cachePreview evicts from the least recently used end until the total is back within the limit.
 * getPreview hands the caller a new reference that the caller must release. Every public method
 * synchronizes on the instance.
 */
package com.rennovan.informes.android.sf.library.preview;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Folio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

/**
 * Keeps previews in memory, holding a reference to each. Besides trimming to the folios it is told
 * to keep, it holds at most an eighth of the heap's maximum in bitmap bytes, and drops the least
 * recently used previews to stay within that.
 */
public class MemoryPreviewCache implements PreviewCache {

	private final long _maxBytes;
	@GuardedBy("this") private long _bytes = 0;
	/**
	 * In access order, so the first entry is the least recently used.
	 */
	@GuardedBy("this") private final LinkedHashMap<PreviewDescriptor, RefCountedBitmap> _previews =
			new LinkedHashMap<PreviewDescriptor, RefCountedBitmap>(16, 0.75f, true);

	public MemoryPreviewCache() {
		// With a 256 MiB heap limit this allows 32 MiB of bitmap bytes.
		this(Runtime.getRuntime().maxMemory() / 8);
	}

	MemoryPreviewCache(long maxBytes) {
		_maxBytes = maxBytes;
	}

	@Override
	public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
		// In an access-ordered map a get moves the entry to the most recently used end, so a
		// lookup also shields the preview from the next eviction.
		RefCountedBitmap refCountedBitmap = _previews.get(descriptor);
		if (refCountedBitmap != null) {
			refCountedBitmap.retain();
		}
		return refCountedBitmap;
	}

	@Override
	public synchronized boolean hasPreview(PreviewDescriptor descriptor) {
		return _previews.containsKey(descriptor);
	}

	@Override
	public synchronized void cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor) {
		// The same bitmap is already stored under this descriptor, so nothing changes except that
		// the get marks it recently used.
		if (_previews.get(descriptor) == refCountedBitmap) {
			return;
		}
		// The cache takes its own reference. The bitmap displaced by put is released and its bytes
		// subtracted, so each stored bitmap is counted once.
		refCountedBitmap.retain();
		release(_previews.put(descriptor, refCountedBitmap));
		_bytes += getByteCount(refCountedBitmap);

		Iterator<RefCountedBitmap> iterator = _previews.values().iterator();
		// Eviction skips the new bitmap, so a preview larger than the whole limit stays cached
		// alone. With a 10 MB limit and entries of 4, 4 and 3 MB, adding 6 MB makes 17: the first
		// two go, leaving 9.
		while (_bytes > _maxBytes && iterator.hasNext()) {
			RefCountedBitmap leastRecentlyUsed = iterator.next();
			if (leastRecentlyUsed != refCountedBitmap) {
				iterator.remove();
				release(leastRecentlyUsed);
			}
		}
	}

	@Override
	public synchronized void trimCache(List<Folio> foliosToKeep) {
		Set<Folio> folios;
		// The copy is taken under the list's own monitor, which guards it against code that locks
		// the list the same way. The set also makes each membership test cheap.
		synchronized (foliosToKeep) {
			folios = new HashSet<Folio>(foliosToKeep);
		}
		Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> iterator = _previews.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = iterator.next();
			// Only the folio is compared here, so every orientation, size and version of a kept
			// folio survives.
			if (!folios.contains(entry.getKey().folio)) {
				iterator.remove();
				release(entry.getValue());
			}
		}
		DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Memory Cache] Trimmed to %d previews.", _previews.size());
	}

	private void release(RefCountedBitmap refCountedBitmap) {
		if (refCountedBitmap != null) {
			_bytes -= getByteCount(refCountedBitmap);
			refCountedBitmap.release();
		}
	}

	private static long getByteCount(RefCountedBitmap refCountedBitmap) {
		// Row bytes times height gives the pixel storage. The long cast keeps the product from
		// overflowing int.
		return (long) refCountedBitmap.getBitmap().getRowBytes() * refCountedBitmap.getBitmap().getHeight();
	}
}
