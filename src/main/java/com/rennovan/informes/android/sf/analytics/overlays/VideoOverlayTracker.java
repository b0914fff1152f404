/*
 * Adds video playback events on top of the generic overlay tracker, always as type VIDEO. Each
 * event carries the overlay id, article index and screen index that the base constructor computed.
 * A start is sent once and then suppressed until a stop resets the gate. Pause and resume are sent
 * on every call and leave the gate alone.
 */
package com.rennovan.informes.android.sf.analytics.overlays;

import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.model.Article;

public class VideoOverlayTracker extends OverlayTracker {
	/**
	 * Gate for trackVideoStart; it is true initially and after every trackVideoStop.
	 */
	private boolean _shouldSendVideoStart;
	
	public VideoOverlayTracker(final Overlay overlay, final Article article) {
		super(overlay, article, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
	}
	
	public void trackVideoStart(final int startSeconds, final int durationSeconds) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, startSeconds, durationSeconds);
        }
	}
	
	public void trackVideoStop(final int positionSeconds) {
        // The stop is sent on every call, even when no start was sent before it.
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, positionSeconds);

	}
	
	public void trackVideoPause(final int positionSeconds) {
        _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, positionSeconds);
	}
	
	public void trackVideoResume(final int positionSeconds) {
        _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, positionSeconds);
	}

}
