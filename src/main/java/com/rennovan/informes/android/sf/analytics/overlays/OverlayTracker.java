/*
 * Sends overlay view, start and stop analytics events through TrackerService, tagging each event
 * with the overlay id, its type, the article's index and the screen the overlay sits on. All of
 * these values are fixed in the constructor. User-initiated starts climb the parent chain set
 * through setParent, so each enclosing overlay is also reported as started with the innermost
 * overlay as its trigger. Auto-starts are reported only for the overlay itself. When own tracking
 * is disabled, a tracker stays silent for its own starts, stops and any starts propagated from
 * below. It still forwards propagated starts to its own parent.
 */
package com.rennovan.informes.android.sf.analytics.overlays;

import android.graphics.Rect;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.analytics.EngagementType;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.model.Article;

import javax.inject.Inject;

/**
 * Overlay tracker send "overlay started" and "overlay stopped"
 * events for overlays inside a given article.
 */
public class OverlayTracker {
    @Inject protected TrackerService _trackerService;
    @Inject FolioViewUtils _folioViewUtils;
    protected String _overlayName;
    protected OverlayType _overlayType;
    protected boolean _ownTrackingEnabled;
    protected int _stackIndex;
    protected int _screenIndex;
    /**
     * Enclosing overlay's tracker, or null at the top of the chain.
     */
    protected OverlayTracker _parent;

    public OverlayTracker(final Overlay overlay, final Article article, final OverlayType overlayType) {
        _overlayName = overlay.id;
        _overlayType = overlayType;

        _ownTrackingEnabled = true;

        _stackIndex = article.getIndex();

        // Injection has to happen before computeScreenIndex, because that method reads
        // _folioViewUtils, which is null until injected.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // This is an overridable method called from the constructor, so a subclass override runs
        // before the subclass's own field initializers and constructor body.
        _screenIndex = computeScreenIndex(overlay, article);
    }

    protected int computeScreenIndex(final Overlay overlay, final Article article) {
        int resultScreenIndex;

        // With smooth scrolling every overlay is counted as screen 0.
        if (_folioViewUtils.isCurrentArticleSmoothscrolling(article) == true) {
            resultScreenIndex = 0;
        }
        else {
            final Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
            final Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

            final boolean currentArticleLayoutPolicyVertical = _folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.VERTICAL;

            // Screen index along the article's layout direction, taken from the overlay's center
            final int val = currentArticleLayoutPolicyVertical ? overlayBounds.centerY() / folioDimensions.height : overlayBounds.centerX() / folioDimensions.width;
            resultScreenIndex = val;
        }

        return resultScreenIndex;
    }

    /**
     * Overlay view event
     */
    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }

    /**
     * Reports this tracker as started by the user, then recurses upward so every ancestor gets the
     * same trigger id and type.
     */
    protected void trackUserInitiatedStartTriggeredByInnerOverlay(final String triggerId, final OverlayType triggerType) {
        doOwnTrackStart(false, triggerId, triggerType);
        if (_parent != null) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggerId, triggerType);
        }
    }

    /**
     * autoStarted selects AUTO_STARTED or USER_INITIATED as the engagement type in
     * doOwnTrackStart.
     */
    public void trackStart(final boolean autoStarted) {
        doOwnTrackStart(autoStarted, null, null);

        // The source of the overlay is given by these cases:
        // 1) if the overlay is auto-started, then it is AUTO_STARTED
        // 2) if the overlay is user-initiated, then the parent overlays (and so on up the chain)
        // are tracked as started with this overlay as trigger.
        if (_parent != null && autoStarted == false) {
            // Ancestors are passed this overlay's id and type as the trigger.
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }

    protected void doOwnTrackStart(final boolean autoStarted, final String triggerId, final OverlayType triggerType) {
        if (_ownTrackingEnabled) {
            EngagementType engagementType = autoStarted ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED;
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, engagementType, triggerId, triggerType);
        }
    }

    /**
     * Stops apply to this overlay only and are not propagated to parents.
     */
    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
        }
    }

    public TrackerService getTrackerService() {
        return _trackerService;
    }

    public OverlayTracker getParent() {
        return _parent;
    }

    public void setParent(final OverlayTracker val) {
        _parent = val;
    }

    public void setOwnTrackingEnabled(boolean val) {
        _ownTrackingEnabled = val;
    }
}
