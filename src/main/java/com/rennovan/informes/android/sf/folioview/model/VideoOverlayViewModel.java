/*
 * Playback state for one video overlay. It tracks whether the video is playing and its seek
 * position, both guarded by the inherited read/write lock, plus a seek time recorded when playback
 * finished. Each setter can fire a change signal carrying the sender. The signal is dispatched
 * after the write lock is released, so listeners run outside the lock. A tracker for the overlay
 * and article is built once, in the constructor.
 */
package com.rennovan.informes.android.sf.folioview.model;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.analytics.overlays.VideoOverlayTracker;
import com.rennovan.informes.android.sf.content.overlays.CustomVideoView;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {

	//
	// Fields
	//

	private boolean _isPlaying = false;
	private int _seekTime = 0;
	/**
	 * Stays -1 until setFinishedSeekTime is called, and reset leaves it unchanged.
	 */
	private int _finishedPlayingSeekTime = -1;

	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal;
	private final SignalFactory.SignalImpl<Object>  _isPlayingChangedSignal;

	private VideoOverlayTracker _tracker;

	public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
		super(overlay, article);
		// The superclass constructor has already injected _signalFactory, so the signals can be
		// created here.
		_seekTimeChangedSignal = _signalFactory.createSignal();
		_isPlayingChangedSignal = _signalFactory.createSignal();
        MainApplication.getApplication().getApplicationGraph().inject(this);

		_tracker = new VideoOverlayTracker(overlay, article);
	}

	//
	// Accessors
	//

	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
		return _seekTimeChangedSignal;
	}

	public void setSeekTime(int seekTime, CustomVideoView sender, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_seekTime = seekTime;
		} finally {
			_writeLock.unlock();
		}
		// With DispatchChange.NO the value is stored but no listener is notified.
		if (dispatchChange == DispatchChange.YES) {
			_seekTimeChangedSignal.dispatch(sender);
		}
	}

	public int getSeekTime() {
		_readLock.lock();
		try {
			return _seekTime;
		} finally {
			_readLock.unlock();
		}
	}

	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
		return _isPlayingChangedSignal;
	}

	public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_isPlaying = isPlaying;
		} finally {
			_writeLock.unlock();
		}
		if (dispatchChange == DispatchChange.YES) {
			_isPlayingChangedSignal.dispatch(sender);
		}
	}

	public boolean isPlaying() {
		_readLock.lock();
		try {
			return _isPlaying;
		} finally {
			_readLock.unlock();
		}
	}

	//
	// Other
	//

	public void setFinishedSeekTime(int finishedPlayingAt) {
		_finishedPlayingSeekTime = finishedPlayingAt;
	}

	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	/**
	 * Returns to not playing at position 0 without dispatching either signal. The finished seek
	 * time is kept.
	 */
	public void reset() {
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		} finally {
			_writeLock.unlock();
		}
	}

	public VideoOverlayTracker getTracker() {
		return _tracker;
	}
}
