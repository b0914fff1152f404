package com.rennovan.informes.android.sf.analytics;

import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class that detects when a folio's content layout position changes and communicates
 * changes on behalf of folio content to the folio analytics tracker.
 *
 */
@Singleton
public class AnalyticsFolioController {

    // region Fields
    private String _folioId;    // The folio that is set on the analytics tracking config

    /**
     * -1 means no position has been recorded, so the first in-focus article always counts as a
     * change.
     */
    private int _previousStackIndex;
    private int _previousScreenIndex;

    @Inject
    TrackerService _trackerService;

    @Inject
    FolioViewUtils _folioViewUtils;
    // endregion Fields

    // region Constructors
    @Inject
    public AnalyticsFolioController() {
        clearPreviousPosition();
        _folioId = null;
    }
    // endregion Constructors

    // region Private Functions
    private void clearPreviousPosition() {
        _previousStackIndex = -1;
        _previousScreenIndex = -1;
    }

    /**
     * Smooth-scrolling articles always report screen 0. Otherwise the scroll offset is measured in
     * folio heights for vertical layouts and folio widths for the rest, then rounded.
     */
    private int getCurrentScreenID(Article article, ArticleDescriptor decriptor, Folio folio) {
        double position = 0;
        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
            // Vertical layouts are measured in folio heights, all others in folio widths
            if (_folioViewUtils.getCurrentArticleLayoutPolicy(article, decriptor) == LayoutType.VERTICAL) {
                position = article.getScrollPosition().getPixelOffset() / _folioViewUtils.getCurrentFolioDimensions(folio).height;
            } else {
                position = article.getScrollPosition().getPixelOffset() / _folioViewUtils.getCurrentFolioDimensions(folio).width;
            }
        }
        return (int) Math.round(position);
    }

    private void updateFolioInformation(Folio folio) {
        // A new folio resets the position, so its first article is reported even if the indices
        // match those of the previous folio.
        boolean folioChanged = _folioId == null || !_folioId.equals(folio.getId());
        if (folioChanged) {
            clearPreviousPosition();
            // Update the ID. It is cleared to null when the folio is removed.
            _folioId = folio.getId();
            _trackerService.setFolio(
                    _folioId,
                    folio.getIssueId(),
                    folio.isFree() ? PurchaseType.FREE : PurchaseType.SINGLE,
                    folio.getSupportedOrientations()
            );
        }
    }
    // endregion Private Functions

    // region Public Functions

    /**
     * Given the article currently in view, detects any position change and fires a message
     * describing the update to the tracker.
     */
    public void updateAnalyticsArticleInformation(Article article, ArticleDescriptor descriptor, Folio folio) {
        // A null folio is taken from the article, so article must never be null.
        if (folio == null) {
            folio = article.getFolio();
        }
        updateFolioInformation(folio);
        int currentStackIndex = article.getIndex();
        boolean articleIsInFocus = currentStackIndex == folio.getScrollPosition().getFocusIndex();
        // Calls for articles that are not in focus change nothing.
        if (articleIsInFocus) {
            int currentScreenIndex = getCurrentScreenID(article, descriptor, folio);
            // Article details are sent only when the stack changes, and before the content view is
            // tracked.
            if (_previousStackIndex != currentStackIndex) {
                _trackerService.setArticleInformation(
                        article.getTitle(),
                        article.isAdvertisement(),
                        currentStackIndex,
                        _folioViewUtils.getCurrentArticleLayoutPolicy(article, descriptor)
                );
            }
            // A content view fires on any stack or screen change. Repeated calls with the same
            // position send nothing.
            if (_previousStackIndex != currentStackIndex || _previousScreenIndex != currentScreenIndex) {
                _trackerService.trackFolioContentView(currentScreenIndex);
                _previousStackIndex = currentStackIndex;
                _previousScreenIndex = currentScreenIndex;
            }
        }
    }

    /**
     * Clears the tracked folio and position when the folio is closed.
     */
    public void notifyOfRemovingFolio() {
        /**
         * If the activity has been recreated due to a configuration change, the analytics
         * position is preserved.
         */
        if (!_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) {
            clearPreviousPosition();
            // With the ID cleared, the next update calls setFolio again even for the same folio.
            _folioId = null;
        }
    }

    // endregion Public Functions
}
