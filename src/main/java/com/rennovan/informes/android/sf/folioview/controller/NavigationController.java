package com.rennovan.informes.android.sf.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.collection.SignalingList;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class responsible for handling all navigation.
 */
@Singleton
public class NavigationController {

    //region Enums

    /**
     * Description of the different boundaries of an article.
     */
    public enum ArticleBoundary {

        /**
         * Boundary properties representing the first page of an article.
         */
        FIRST,

        /**
         * Boundary properties representing the last page of an article.
         */
        LAST
    }//ArticleBoundary

    /**
     * Options for setting the scroll position of the folio.
     */
    public enum SetFolioPositionOptions {

        /**
         * No special options.
         */
        NONE,

        /**
         * If the article to set is currently in flattened (horizontal) mode, then reset its scroll
         * position to the boundary (first page for left binding, last page for right binding).
         */
        RESET_ARTICLE_POSITION_IF_FLATTENED
    }//SetFolioPositionOptions

    //endregion

    //region Members

    /**
     * Uri host of goto commands for folio navigation.
     */
    private final static String AUTHORITY_FOLIO_NAVIGATION = "FolioNavigation";

    /**
     * Uri host of goto commands for the application view state.
     */
    private final static String AUTHORITY_APPLICATION_VIEW_STATE = "ApplicationViewState";

    /**
     * Uri PATH that triggers GoTo Last Viewed Operation
     */
    private final static String PATH_TO_LASTVIEW = "/lastview";

    /**
     * Uri PATH that triggers GoTo Library Operation
     */
    private final static String PATH_TO_LIBRARY = "/library";

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ViewControllerFactory _controllerFactory;

    /**
     * Volatile so a folio set on one thread is visible to callers on another.
     */
    private volatile Folio _folio = null;
    private volatile FolioBackStackManager _backStackManager = null;

    //endregion

    @Inject
    public NavigationController() {
    }

    /**
     * Set the current folio
     */
    public void setCurrentFolio(Folio folio) {
        _folio = folio;
        // A new back stack manager is made for each folio, so history does not carry across
        // folios.
        _backStackManager = _controllerFactory.createBackStackManager(_folio);
    }

    //region Article Navigation

    /**
     * Navigate to a boundary page in an article for the current orientation.
     *
     * @param article the article to navigate within
     * @param boundary the location to navigate to
     * @param options the options for setting the scroll position
     */
    public void setArticlePosition(Article article, ArticleBoundary boundary, ScrollPosition.ScrollPositionOptions options) {

        // Runs before the argument checks, so an uninitialized controller always throws
        // IllegalStateException, even with null arguments.
        verifyInitialized();
        if (boundary == null) {
            throw new IllegalArgumentException("boundary argument should not be null.");
        }

        if (article == null) {
            throw new IllegalArgumentException("article argument should not be null.");
        }

        List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article, null);
        if (tiles == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article %s.", article.getId());
            return;
        }
        // For an empty tile list, LAST gives index -1. getOffsetForTileIndex rejects that, so
        // nothing moves.
        int tile = (boundary == ArticleBoundary.FIRST) ? 0 : (tiles.size() - 1);
        int newOffset = getOffsetForTileIndex(article, tile);

        // A negative offset means the tile was not found; the article position is left unchanged.
        if (newOffset >= 0) {
            // The same tile index fills all three page fields of the position.
            ScrollPosition pos = new ScrollPosition(newOffset, tile, tile, tile);
            pos.setOptions(options);
            article.setScrollPosition(pos, this, true);
        }
    }

    /**
     * Navigate to a specific relative location in an article.
     *
     * @param articleId the article ID to navigate to
     * @param boundary the relative location to navigate to
     */
    public void setArticlePosition(String articleId, ArticleBoundary boundary) {
        verifyInitialized();
        Article article = getArticleById(_folio, articleId);

        if (article == null) {
            // If we don't know about the article, ignore the request
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to %s page of unknown article %s.", boundary.toString(), articleId);
            return;
        }

        setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.NONE);
    }

    /**
     * Navigate to a specific page offset in an article for the current orientation.
     *
     * @param articleId the article to navigate within
     * @param pageOffset the index of the page to navigate to
     * @param viewHorizontallyRTL if using a horizontally rtl view (effectively ignored if article layout policy is vertical)
     */
    public void setArticlePosition(String articleId, double pageOffset, boolean viewHorizontallyRTL) {
        verifyInitialized();

        // Negative offsets are rejected before the article lookup, so they are logged even for
        // unknown ids.
        if (pageOffset < 0) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article %s.", pageOffset, articleId);
            return;
        }

        Article article = getArticleById(_folio, articleId);
        if (article == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to unknown article %s.", articleId);
            return;
        }

        List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article, null);
        if (tiles == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article %s.", articleId);
            return;
        }
        // With 3 tiles, 2.5 is accepted and 3.0 is rejected.
        if (pageOffset >= tiles.size()) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article %s.", pageOffset, articleId);
            return;
        }

        // The whole offset is mirrored, fraction included. With 4 tiles, 0.25 becomes 4 - 0.25 - 1
        // = 2.75.
        if (viewHorizontallyRTL && _folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL) {
            // Since we display flipped, we therefore index flipped.
            pageOffset = Math.max(0.0, tiles.size() - pageOffset - 1.0f);
        }

        // With 2.75, this picks tile 2 at fraction 0.75. For a horizontal tile with left 2048 and
        // width 1024, the offset is 2048 + 768 = 2816.
        double intPart = Math.floor(pageOffset);
        double fracPart = pageOffset - intPart;
        Tile containingTile = tiles.get((int)intPart);
        int newOffset;

        if (_folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL) {
            int pos = containingTile.bounds.left;
            newOffset = pos + (int) Math.round(fracPart * containingTile.bounds.width());
        }
        else {
            int pos = containingTile.bounds.top;
            newOffset = pos + (int) Math.round(fracPart * containingTile.bounds.height());
        }

        // The page truncates toward zero: 2.75 gives page 2.
        int page = (int)pageOffset;
        ScrollPosition pos = new ScrollPosition(newOffset, page, page, page);
        article.setScrollPosition(pos, this, true);
    }

    //endregion

    //region Folio Navigation

    /**
     * Set the folio position to this article's page, using the default options.
     *
     * @param article the article to position the folio to.
     */
    public void setFolioPosition(Article article) {
        // The article must not be null; only its id is used from here on.
        setFolioPosition(article.getId(), SetFolioPositionOptions.NONE);
    }

    /**
     * Navigate to an article by ID.
     *
     * @param articleId the ID of the article to navigate to
     * @param options the folio scroll position options
     */
    public void setFolioPosition(String articleId, SetFolioPositionOptions options) {
        verifyInitialized();
        // An unknown id gives -1, and the call then does nothing.
        int articleIndex = getArticleIndexById(_folio, articleId);

        if (articleIndex >= 0) {
            Article article = _folio.getArticles().get(articleIndex);
            // Flattened means a horizontal layout policy for the current orientation.
            boolean articleFlattened = (_folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL);

            if ((options == SetFolioPositionOptions.RESET_ARTICLE_POSITION_IF_FLATTENED) && (articleFlattened)) {
                // Right-bound folios read from the last page, so the reset lands there instead of
                // on the first.
                ArticleBoundary boundary = (_folio.isRightBinding()) ? ArticleBoundary.LAST : ArticleBoundary.FIRST;
                // The article is repositioned before the folio scrolls to it.
                setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.PROHIBIT_LIFECYCLE_UPDATE);
            }

            Dimension articleDimensions = _folioViewUtils.getCurrentFolioDimensions(_folio);
            // Articles sit side by side at the folio width: at width 1024, article 3 starts at
            // 3072.
            int newOffset = articleDimensions.width * articleIndex;
            _folio.setScrollPosition(new ScrollPosition(newOffset, articleIndex, articleIndex, articleIndex), this, true);
        }
    }

    //endregion

    //region Navigation From Uri's

    /**
     * Navigates to an arbitrary location within the folio described by a navto URI.
     *
     * @param navToUri the URI to navigate to.
     */
    public void handleNavToUri(Uri navToUri) {
        verifyInitialized();
        if (!"navto".equalsIgnoreCase(navToUri.getScheme())) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a navto: %s", navToUri);
            return;
        }

        // The authority is the article id. The fragment, if present, is "first", "last" or a
        // numeric page offset.
        String articleId = navToUri.getAuthority();
        String navToLocation = navToUri.getFragment();

        if (navToLocation != null) {
            ArticleBoundary boundary = parseBoundary(navToLocation);
            if (boundary != null) {
                setArticlePosition(articleId, boundary);
            }
            else {
                try {
                    double pageOffset = Double.valueOf(navToLocation);
                    // The folio's right binding serves as the horizontally RTL flag for page
                    // indexing.
                    setArticlePosition(articleId, pageOffset, _folio.isRightBinding());
                }
                catch (NumberFormatException e) {
                    DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to parse navto fragment.");
                }
            }
        }

        // Without a fragment, a flattened article is reset to its boundary page.
        SetFolioPositionOptions options = (navToLocation == null) ? SetFolioPositionOptions.RESET_ARTICLE_POSITION_IF_FLATTENED
                : SetFolioPositionOptions.NONE;
        // Runs even when the fragment fails to parse, so the folio still moves to the article.
        setFolioPosition(articleId, options);
    }

    /**
     * Handles goto URIs. Only exact, case-sensitive host and path pairs act; any other goto is
     * ignored without a log.
     */
    public void handleGoToUri(Uri navToUri) {
        verifyInitialized();
        if (!"goto".equalsIgnoreCase(navToUri.getScheme())) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a goto: %s", navToUri);
            return;
        }

        String host = navToUri.getAuthority();
        String path = navToUri.getPath();

        // goto://ApplicationViewState/library
        if (AUTHORITY_APPLICATION_VIEW_STATE.equals(host) &&
                PATH_TO_LIBRARY.equals(path)) {
            gotoLibrary();
        }
        // goto://FolioNavigation/lastview
        else if (AUTHORITY_FOLIO_NAVIGATION.equals(host) &&
                PATH_TO_LASTVIEW.equals(path)) {
            goToLastSavedPosition();
        }
    }

    /**
     * Navigates to Library activity.
     */
    public void gotoLibrary() {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent newIntent = new Intent(currentActivity, LibraryActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing library activity and drops the
            // activities above it.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            currentActivity.startActivity(newIntent);
        }
        else {
            DpsLog.e(DpsLogCategory.ACTIVITY,
                    "Cannot goto Library because the currentActivity is null");
        }
    }

    public void goToLastSavedPosition() {
        verifyInitialized();
        _backStackManager.goBackToLastSavedLocation();
    }

    public boolean canGoToPreviousReadingPosition() {
        verifyInitialized();
        return _backStackManager.canGoToPreviousReadingPosition();
    }

    //endregion

    //region Navigation Signals

    /**
     * Signal that gets fired whenever a new navigation action is saved to history.
     *
     * @return the signal to fire
     */
    public Signal<Void> getNewPositionSavedSignal() {
        verifyInitialized();
        return _backStackManager.getNewPositionSavedSignal();
    }

    /**
     * Signal that gets fired when the user navigates back to a previous saved location.
     *
     * @return the signal to fire
     */
    public Signal<Void> getNavigatedBackSignal() {
        verifyInitialized();
        return _backStackManager.getNavigatedBackSignal();
    }

    //endregion

    //region Private Methods

    /**
     * Determines offset for tile given current orientation, or -1 if the tile is not found.
     */
    private int getOffsetForTileIndex(Article article, int tile) {
        int offset = -1;
        List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article, null);
        if (tiles != null) {
            if (tile >= 0 && tile < tiles.size()) {
                if (_folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL) {
                    offset = tiles.get(tile).bounds.left;
                }
                else {
                    offset = tiles.get(tile).bounds.top;
                }
            }
        }

        return offset;
    }

    /**
     * Returns the index of the specified article.
     *
     * @param folio the folio instance
     * @param articleId the ID of the article in the folio
     * @return the index of the article, or -1 if id is not found
     */
    private int getArticleIndexById(Folio folio, String articleId) {
        int foundArticle = -1;
        SignalingList<Article> articleList = folio.getArticles();

        for (int i = 0; i < articleList.size(); ++i) {
            Article article = articleList.get(i);
            // The match ignores case, and the first match wins when ids differ only by case.
            if (article.getId().equalsIgnoreCase(articleId)) {
                foundArticle = i;
                break;
            }
        }
        return foundArticle;
    }//getArticleIndexById

    private Article getArticleById(Folio folio, String articleId) {
        Article article = null;
        int articleIndex = getArticleIndexById(folio, articleId);
        if (articleIndex >= 0) {
            SignalingList<Article> articleList = folio.getArticles();
            article = articleList.get(articleIndex);
        }
        return article;
    }

    private void verifyInitialized() {
        // Only the folio is checked; setCurrentFolio assigns the back stack manager right after
        // it.
        if (_folio == null) {
            throw new IllegalStateException("Attempted to use NavigationController before setting the folio!");
        }
    }

    /**
     * Parse an article boundary from an article ID fragment.
     *
     * @param s the fragment to parse.
     * @return the boundary instance, or null if not recognised
     */
    private static ArticleBoundary parseBoundary(String s) {
        // Case-insensitive. Anything else returns null, and the caller then tries a numeric
        // offset.
        if (s.equalsIgnoreCase("first")) {
            return ArticleBoundary.FIRST;
        }
        else if (s.equalsIgnoreCase("last")) {
            return ArticleBoundary.LAST;
        }
        else {
            return null;
        }
    }

    //endregion

    //region Testing

    /**
     * @param manager Override of the back stack manager to use. This API is intended for testing
     * purposes only.
     */
    void setBackStackManager(FolioBackStackManager manager) {
        // This override is replaced by the next setCurrentFolio call.
        this._backStackManager = manager;

    }

    //endregion
}//NavigationController
