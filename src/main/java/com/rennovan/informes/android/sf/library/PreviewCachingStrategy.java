/*
 * Each adapter item of the grid is a list of folios forming one row. Scroll and layout callbacks
 * pass the first visible row, the visible row count and the total into updateCachingWindows, which
 * flattens the rows of each window into one folio list for the provider. The in-memory window is
 * rebuilt whenever the first visible row changes, the on-disk one only after a jump of at least
 * DISK_UPDATE_THRESHOLD rows.
 */
package com.rennovan.informes.android.sf.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.model.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caching windows of the {@link FolioPreviewProvider} in line with the rows visible in the
 * grid: rows around the visible ones are cached in memory, a much wider range is cached on disk.
 * The windows are recomputed as the user scrolls and whenever the layout changes.
 */
public class PreviewCachingStrategy extends DataSetObserver
        implements AbsListView.OnScrollListener, View.OnLayoutChangeListener {

    final static int NUM_ROWS_TO_CACHE_IN_MEMORY_IN_EACH_DIRECTION = 8;
    final static int NUM_ROWS_TO_CACHE_ON_DISK_IN_EACH_DIRECTION = 500;
    final static int DISK_UPDATE_THRESHOLD = 250;

    private final CoverGridView _view;
    private final FolioPreviewProvider _previewProvider;

    /**
     * First visible row at the last rebuild of each window; -1 means none yet and forces a
     * rebuild.
     */
    private int _lastMemoryUpdatePosition;
    private int _lastDiskUpdatePosition;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {

        _lastMemoryUpdatePosition = -1;
        _lastDiskUpdatePosition = -1;

        _previewProvider = previewProvider;
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);

        _view = view;
        // Only the layout listener is registered here; the scroll callbacks run only if the
        // instance is also set as the grid's scroll listener.
        _view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A grid with no items or no visible rows leaves both windows and the remembered positions
        // unchanged.
        if (visibleItemCount > 0 && totalItemCount > 0) {
            if (_lastMemoryUpdatePosition != firstVisibleItem) {
                // With firstVisibleItem 20, visibleItemCount 3 and totalItemCount 100, the window
                // is rows 12 to 30: 20 minus 8, and 20 plus 2 plus 8, within the limit of 99.
                int startWindowPosition = Math.max(0, firstVisibleItem - NUM_ROWS_TO_CACHE_IN_MEMORY_IN_EACH_DIRECTION);
                int endWindowPosition = Math.max(0, Math.min(totalItemCount - 1,
                        (visibleItemCount - 1) + firstVisibleItem + NUM_ROWS_TO_CACHE_IN_MEMORY_IN_EACH_DIRECTION));

                List foliosInMemoryCache = new ArrayList(endWindowPosition - startWindowPosition + 1);

                for (int i = startWindowPosition; i <= endWindowPosition; i++) {
                    // Each item is cast to a list and its folios appended in row order; null rows
                    // add nothing.
                    List row = (List) _view.getItemAtPosition(i);
                    if (row != null)
                        foliosInMemoryCache.addAll(row);
                }

                _previewProvider.setFoliosToCacheInMemory(foliosInMemoryCache);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", startWindowPosition, endWindowPosition);
                _lastMemoryUpdatePosition = firstVisibleItem;
            }

            // With the disk window last built at row 0, scrolling to row 249 leaves it alone and
            // reaching row 250 rebuilds it; in the example above it spans rows 0 to 99, since 20
            // minus 500 clamps to 0.
            if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= DISK_UPDATE_THRESHOLD) {
                int startWindowPosition = Math.max(0, firstVisibleItem - NUM_ROWS_TO_CACHE_ON_DISK_IN_EACH_DIRECTION);
                int endWindowPosition = Math.max(0, Math.min(totalItemCount - 1,
                        (visibleItemCount - 1) + firstVisibleItem + NUM_ROWS_TO_CACHE_ON_DISK_IN_EACH_DIRECTION));

                List foliosOnDiskCache = new ArrayList(endWindowPosition - startWindowPosition + 1);

                for (int i = startWindowPosition; i <= endWindowPosition; i++) {
                    List row = (List) _view.getItemAtPosition(i);
                    if (row != null)
                        foliosOnDiskCache.addAll(row);
                }

                _previewProvider.setFoliosToCacheOnDisk(foliosOnDiskCache);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", startWindowPosition, endWindowPosition);
                _lastDiskUpdatePosition = firstVisibleItem;
            }
        }
    }

    private void invalidateCurrentCachingWindow() {
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // With no child views the last visible position is one below the first, so the count is
        // zero and nothing is updated.
        int visibleRowsCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
        if (visibleRowsCount > 0) {
            // Clearing the remembered positions forces both windows to be rebuilt even when the
            // first visible row is unchanged, since the visible count or total may differ after a
            // layout.
            invalidateCurrentCachingWindow();
            updateCachingWindows(
                    _view.getFirstVisiblePosition(),
                    visibleRowsCount,
                    _view.getAdapter().getCount());

        }
    }
    
}
