/*
 * Feeds a ListView with rows of folio covers by grouping the flat folio list into rows of
 * _numColumns entries each. getCount and getItem map a row position to a slice of the list.
 * getView fills a CoverGroup row with one CoverView per column and blanks columns past the end of
 * the list. At construction the adapter subscribes to the library view model's changed signal, and
 * on each signal it swaps in the model's displayable folios on the UI thread when they differ from
 * the current list. Column count and spacing are set from outside, and a column change refreshes
 * the whole list.
 */
package com.rennovan.informes.android.sf.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rennovan.informes.android.sf.library.model.LibraryViewModel;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.library.preview.PreviewLoadPriority;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter {

    private final Activity _activity;
    private List<Folio> _folioList = null;
    private int _numColumns = 1;
    /**
     * Package-private; handed to every CoverGroup this adapter creates, so all rows share the same
     * preview provider.
     */
    FolioPreviewProvider _previewProvider;
    private final Signal.Handler<Void> _changeHandler;
    /**
     * A single generator with the IN_VIEW reason is shared by every cover view in every row built
     * here.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    private int _verticalSpacing;
    private int _horizontalSpacing;


    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider,
                        List<Folio> folioList) {

        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folioList;

        // The dispatched value is Void, so the handler rereads the displayable folios from the
        // view model each time the signal fires.
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void value) {
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };

        libraryViewModel.getChangedSignal().add(_changeHandler);

        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);

    }

    public int getNumColumns() {
        return _numColumns;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setNumColumns(int numColumns) {
        // Zero or negative counts are ignored, which keeps getCount from dividing by zero; an
        // unchanged count skips the refresh.
        if (numColumns > 0 && _numColumns != numColumns) {
            _numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        // Only rows created after this call use the new spacing; existing rows keep the spacing
        // they were built with, and no refresh is triggered.
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }

    @Override
    public int getCount() {
        // Rows are rounded up so a partial last row is counted: 7 folios in 3 columns gives
        // ceil(2.33) = 3 rows.
        return (int) (_folioList == null ? 0.0 : Math.ceil(_folioList.size() / (double) _numColumns));
    }

    /**
     * Counts covers, whereas getCount counts rows.
     */
    public int getCoverCount() {
        return _folioList == null ? 0 : _folioList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 2 with 3 columns starts at folio 6 and ends before 9, clipped to the list size, so
        // with 7 folios the result is a one-element sublist.
        int firstFolioIndex = position * _numColumns;
        int afterLastFolioIndex = Math.min(firstFolioIndex + _numColumns, _folioList.size());
        return _folioList == null
                ? null
                : _folioList.subList(firstFolioIndex, afterLastFolioIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CoverGroup coverGroup;

        // Reuse the row view when it has the same number of columns
        if (convertView instanceof CoverGroup &&
                ((CoverGroup) convertView).getNumColumns() == _numColumns) {
            coverGroup = (CoverGroup) convertView;
        } else {
            // A new row is built when there is no recycled view or its column count no longer
            // matches, because a CoverGroup's column count is fixed at construction.
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing,
                    _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        }

        // Set the columns
        for (int i = 0; i < _numColumns; i++) {
            // Flat list index of column i in this row; with 3 columns, row 2 column 1 is folio 7.
            int index = _numColumns * position + i;
            CoverView coverView = coverGroup.getCoverView((i));

            if (index < _folioList.size()) { // Set fields
                coverView.setFolio(_folioList == null ? null : _folioList.get(index));

            } else { // Clear fields (blank cover)
                coverView.setFolio(null);
            }
        }
        return coverGroup;
    }

    private void setFolioList(final List<Folio> folioList) {
        // The swap and notifyDataSetChanged are posted to the activity's UI thread, so the list is
        // only replaced there, whatever thread dispatches the signal.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list is ignored, and a list equal by List.equals skips the refresh, so
                // repeated signals with unchanged content cause no redraw.
                if (folioList != null && !folioList.equals(_folioList)) {
                    _folioList = folioList;
                    notifyDataSetChanged();
                }
            }
        });
    }
}
