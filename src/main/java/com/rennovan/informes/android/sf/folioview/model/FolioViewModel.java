/*
 * Application-wide holder of the folio being shown, its anchor scale, the fullscreen video
 * overlay, and a cache of overlay view models keyed by overlay. The folio, scale and fullscreen
 * fields are guarded by the instance monitor. The cache is guarded by its own map monitor, so
 * overlay lookups don't wait on folio changes. Switching folios also informs the binding service,
 * detaches scroll-position listeners from the old folio and its articles, and empties the cache,
 * so cached view models do not carry over to the new folio.
 */
package com.rennovan.informes.android.sf.folioview.model;

import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.VideoOverlay;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

@ThreadSafe
@Singleton
public class FolioViewModel {

	private static final boolean ENABLE_ROTATION = false;

	@GuardedBy("this")
	private volatile Folio _currentFolio = null;

	@GuardedBy("this")
	private volatile float _currentFolioAnchorScale = 1.0f;

	@GuardedBy("_currentOverlays")
	private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();

	@GuardedBy("this")
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;

    private OverlayBindingActionService _bindingService;

	@Inject
    public FolioViewModel(OverlayBindingActionService actionService) {
        this._bindingService = actionService;
    }

	public synchronized void setCurrentFolio(Folio folio) {
        _bindingService.setCurrentFolio(folio);

		synchronized(_currentOverlays) {
			// Setting the same folio again keeps its listeners and cached view models. The first
			// set, with no current folio, has nothing to clear.
			if (_currentFolio != null && _currentFolio != folio) {
                // Clear out anything as a result of bindings.
                _currentFolio.getScrollPositionChangedSignal().removeAll();
                for (Article article : _currentFolio.getArticles()) {
                    article.getScrollPositionChangedSignal().removeAll();
                }

				_currentOverlays.clear();
			}
		}

		_currentFolio = folio;
		// Every call, including one with the same folio, resets the scale to 1.0.
		_currentFolioAnchorScale = 1.0f;
	}

	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}

	public synchronized void setCurrentFolioAnchorScale(float scale) {
		_currentFolioAnchorScale = scale;
	}

	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}

	/**
	 * Returns the cached view model, or creates one on the first request for a VideoOverlay. For
	 * any other overlay type with no cached entry it returns null. The article is used only at
	 * creation, so a later call with a different article still gets the first model.
	 */
	public ContentViewModel<?> getOverlay(Overlay overlay, Article article) {
		synchronized (_currentOverlays) {
			ContentViewModel<?> ovm = _currentOverlays.get(overlay);
			if (ovm == null) {
				if (overlay instanceof VideoOverlay) {
					VideoOverlayViewModel vovm = new VideoOverlayViewModel((VideoOverlay) overlay, article);
					_currentOverlays.put(overlay, vovm);
					ovm = vovm;
				}
			}

			return ovm;
		}
	}

	public void removeOverlay(Overlay overlay) {
		synchronized (_currentOverlays) {
			_currentOverlays.remove(overlay);
		}
	}

	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel vovm) {
		_fullscreenVideoOverlay = vovm;
	}

	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}

	/**
	 * Expects a folio to have been set, because it dereferences _currentFolio; it reads the
	 * volatile field without the instance lock. LANDSCAPE_ONLY passes through, and any value other
	 * than the three checked gives NONE.
	 */
	public SupportedOrientations getOrientationToRequest() {
		SupportedOrientations so = _currentFolio.getSupportedOrientations();
		// Folios supporting both orientations are shown in portrait.
		if (so == SupportedOrientations.BOTH || so == SupportedOrientations.PORTRAIT_ONLY) {
			return SupportedOrientations.PORTRAIT_ONLY;
		}
		if (so == SupportedOrientations.LANDSCAPE_ONLY) {
			return SupportedOrientations.LANDSCAPE_ONLY;
		}
		return SupportedOrientations.NONE;
	}
}
