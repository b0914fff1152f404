package com.rennovan.informes.android.sf.analytics.overlays;

import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.model.Article;

/**
 * Tracks at most one start event until the matching stop event
 * has been tracked.
 */
public class OverlayStartTracker extends OverlayTracker {
    private boolean _isStartAlreadyTracked;

    public OverlayStartTracker(Overlay overlay, Article article, final OverlayType type) {
        super(overlay, article, type);
    }

    @Override
    public void trackStart(boolean autoStarted) {

        // Only one start at a time
        if (_isStartAlreadyTracked == false) {
            // Set before delegating, so every later trackStart is dropped until a trackStop clears
            // the flag.
            _isStartAlreadyTracked = true;
            super.trackStart(autoStarted);
        }
    }

    @Override
    public void trackStop() {
        // trackStop may be called without an initial trackStart.
        // In this case we don't want to send the event.
        if (_isStartAlreadyTracked) {
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }

    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }

    /**
     * Overrides the guard directly: true makes the next trackStart a no-op, and false makes the
     * next trackStop a no-op.
     */
    public void setStartAlreadyTracked(boolean val) {
        _isStartAlreadyTracked = val;
    }
}
