/*
 * A ViewGroup forming one row of covers. It inflates a fixed number of CoverView children at
 * construction and arranges them side by side. onMeasure divides the width into equal cover widths
 * after subtracting padding and the gaps between columns, measures each cover at that width, and
 * makes the row as tall as the tallest cover plus the vertical spacing. onLayout places covers
 * left to right, bottom-aligned above that spacing. The preview provider is told the computed
 * cover width to cache.
 */
package com.rennovan.informes.android.sf.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup {

    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;
    private int _numColumns;
    private Dimension _coverDimension = new Dimension(0, 0);
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;
    private int _coverWidth = 0;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing,
                      int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
                      FolioPreviewProvider previewProvider) {

        super(context);
        _numColumns = numColumns;
        _coverViews = new ArrayList<>(_numColumns);
        _previewProvider = previewProvider;
        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        // The outer padding equals the gap between covers, so both row edges get the same space as
        // the gaps.
        _paddingLeft = horizontalSpacing;
        _paddingRight = horizontalSpacing;

        for (int i = 0; i < numColumns; i++) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each cover is inflated without a parent and added here, so its list index matches
            // its child order and the column number used by getCoverView.
            CoverView coverView = ((CoverView) inflater.inflate(R.layout.view_cover, null));
            coverView.setLoadPriorityGenerator(loadPriorityGenerator);
            _coverViews.add(coverView);
            this.addView(coverView);
        }
    }

    public CoverView getCoverView(int index) {
        return _coverViews.get(index);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int left_edge = _paddingLeft;
        for (int i = 0; i < _numColumns; i++) {
            CoverView coverView = getCoverView(i);
            // Bottom alignment: each cover spans from the row height minus its own height minus
            // the spacing down to the row height minus the spacing, so shorter covers line up at
            // the bottom with taller ones.
            coverView.layout(left_edge, getMeasuredHeight() - coverView.getMeasuredHeight() - _verticalSpacing,
                    left_edge + coverView.getMeasuredWidth(), getMeasuredHeight() - _verticalSpacing);
            // Advances by the shared cover width plus the gap, not by this child's own measured
            // width.
            left_edge += (_coverWidth + _horizontalSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minimumHeight = 0;
        // Example: 1000 px wide, 3 columns, spacing 20 gives (1000 - 40 - 20 - 20) / 3 = 306 px
        // per cover; integer division drops any remainder.
        _coverWidth = (width - (_horizontalSpacing * (_numColumns - 1)) - _paddingLeft - _paddingRight) / _numColumns;

        if (_coverDimension.width != _coverWidth) {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        for (int i = 0; i < _numColumns; i++) {
            CoverView coverView = getCoverView(i);
            coverView.setCoverWidth(_coverWidth);
            // Marks the child for a fresh measure so the new cover width takes effect even when
            // the measure specs are unchanged.
            coverView.forceLayout();
            // Width is fixed exactly and height is unconstrained, so each cover reports its
            // natural height for that width.
            coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (coverView.getMeasuredHeight() > minimumHeight) {
                minimumHeight = coverView.getMeasuredHeight();
            }
        }

        // The added spacing is the gap that onLayout leaves below the covers.
        int measuredHeight = minimumHeight + _verticalSpacing;

        setMeasuredDimension(width, measuredHeight);
    }
}
