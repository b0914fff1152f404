package com.rennovan.informes.android.sf.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view the folio is shown in. It reports its size, on which the folio's views are laid out.
 */
public class FolioView extends FrameLayout {

    /**
     * Told the view's size whenever it changes.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h);
    }

    private OnSizeChangedListener _onSizeChangedListener = null;

    public FolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        _onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_onSizeChangedListener != null) {
            _onSizeChangedListener.onSizeChanged(w, h);
        }
    }
}
