/*
 * Drives the scroll view and the tile and overlay content views of one article. The constructor
 * injects dependencies, builds and positions the scroll view, then subscribes to the article's
 * scroll-position signal. User scrolling becomes a new ScrollPosition on the article; the signal
 * handler turns position changes into immediate-screen enter/exit calls and memory-manager
 * lifecycle invalidation. Window methods (updateWindowSize, addMemoryEstimate,
 * setContentLifecycle, onLifecycleUpdateStarting) map window locations to tile indices, create or
 * unload tile content, and send lifecycle calls. All of these share _loadedTiles, _assetViews and
 * the reference-counted _overlayViews, which must stay consistent with the scroll view's children.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.common.collect.Range;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.analytics.AnalyticsFolioController;
import com.rennovan.informes.android.sf.content.ContentFactory;
import com.rennovan.informes.android.sf.content.CrossfadeView;
import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.content.IPlayableContent;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.content.OnImmediateScreenChangeListener;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.overlays.IOverlayDataStore;
import com.rennovan.informes.android.sf.content.overlays.OverlayFactory;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.CollectionUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * This controller is responsible for managing the views of dynamic content within a single article of
 * an issue. Controllers manage the ScrollView, Content, and Overlay views for an Article.
 */
public class ArticleContentViewController implements
        ScrollView2D.ScrollListener,
        ViewController,
        IOverlayDataStore {

    /**
     * The application graph fills these fields inside the constructor, so any use of them before
     * that inject call would see null.
     */
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject ContentFactory _contentFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject MemoryManager _memoryManager;
    @Inject OverlayFactory _overlayFactory;
    @Inject SignalFactory _signalFactory;
    @Inject ViewFactory _viewFactory;

    // ContentViewController members
    private Context _context = null;
    /**
     * Created in initContentViews. It holds every tile asset view, inserted at child index 0, and
     * every overlay view, inserted at computed z positions.
     */
    private ScrollView2D _scrollView = null;
    /**
     * Supplies tiles, dimensions and layout until the article manifest loads. updateContent sets
     * it to null after that, and while it is non-null the visibility paths create tiles without
     * their overlays.
     */
    private ArticleDescriptor _cachedArticle = null;
    /**
     * Filled lazily by getArticleTiles. updateContent resets it to null when the new tiles are
     * incompatible, so the next call rebuilds it.
     */
    private List<Tile> _articleTiles;

    // Window state
    private final HashSet<Integer> _lastVisibleWindowSet = new HashSet<>();
    /**
     * Zero means this is the focused article. Moving to or from zero triggers onFocus or onUnfocus
     * calls on all loaded content.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    /**
     * Stays null until the first updateWindowSize call. getTileIndex and setContentLifecycle
     * dereference it, so they require that call first.
     */
    private WindowSize _windowSize = null;
    /**
     * Inclusive [first, last] tile index range written by the window size's unconsume calls.
     * Loaded tiles outside it are unloaded.
     */
    private final int[] _windowTileRange = new int[]{-1, -1};

    private final Article _article;
    /**
     * Recomputed by updateContent once the manifest loads. The horizontal flag below is set only
     * in the constructor.
     */
    private boolean _articleIsSmoothscrolling;
    private boolean _articleIsHorizontal;

    /**
     * Keyed by tile index. An entry means the tile was created, even if the content factory
     * returned no asset for it.
     */
    private final SparseArray<Tile> _loadedTiles;
    private final Map<Tile, IContent> _assetViews;
    /**
     * An overlay shared by several tiles is created once, and its ContentRef counts how many
     * loaded tiles use it.
     */
    private final Map<Overlay, ContentRef> _overlayViews;
    /**
     * Overlays that already received a lifecycle call in the current update, so a shared overlay
     * gets at most one state call per update. onLifecycleUpdateStarting clears it.
     */
    private final Set<Overlay> _previouslyLoadedOverlays;
    /**
     * Overlays whose memory was already added during the current estimate pass. This set is
     * cleared together with the previous one.
     */
    private final Set<Overlay> _previouslyEstimatedOverlays;

    /**
     * Creates a new ArticleContentViewController
     * @param article       Linked article model object
     * @param cachedArticle an ArticleDescriptor linked to the article used for caching
     * @param context       Android context object
     */
    public ArticleContentViewController(
            Article article,
            ArticleDescriptor cachedArticle,
            Context context,
            int distanceFromFocusArticle,
            final boolean visibleToUser,
            final float defaultScrollPositionScale) {
        // Checked before injection, so a bad argument fails before any graph work is done.
        if ((null == article) || (null == context)) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }
        // Must precede the next lines, which call _folioViewUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _cachedArticle = cachedArticle;

        _articleIsSmoothscrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);
        _articleIsHorizontal = (LayoutType.HORIZONTAL == _folioViewUtils.getCurrentArticleLayoutPolicy(_article, _cachedArticle));

        _context = context;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;

        // The collections are created before initContentViews, because its final focus and
        // visibility update reads _assetViews and _overlayViews.
        _loadedTiles = new SparseArray<>();

        _assetViews = new HashMap<>();
        _overlayViews = new HashMap<>();

        _previouslyLoadedOverlays = new HashSet<>();
        _previouslyEstimatedOverlays = new HashSet<>();

        // The signal handler is added only after initialisation. As a result, the position
        // correction that scrollToCurrentPosition may publish here is not handled by this
        // controller.
        initContentViews(defaultScrollPositionScale);
        addSignalHandlers();
    }

    /**
     * Builds and configures the scroll view, scrolls it to the article's stored position, then
     * forces a focus and visibility update. The force is needed because the distance and
     * visibility fields already hold the constructor's values, so an unforced call would do
     * nothing.
     */
    private void initContentViews(final float defaultScrollPositionScale) {
        _scrollView = _viewFactory.createScrollView(_context);
        _scrollView.addScrollListener(this);

        // Disable scaling on HTML articles.
        if (_folioViewUtils.isCurrentArticleHTML(_article)) {
            _scrollView.setScalingEnabled(false);
            _scrollView.setDoubletapEnabled(false);
        }

        // Initialize scrollView settings
        setScrollDimensionsAndScrollBehavior(defaultScrollPositionScale);

        // Initialize scrollView position
        scrollToCurrentPosition();

        // Make potentially necessary adjustments for articles initialized as in view and/or in focus
        setDistanceFromFocusArticle(_distanceFromFocusArticle, _visibleToUser, true);
    }

    /**
     * Once the manifest has loaded, this replaces cached-descriptor tiles with manifest tiles,
     * keeping loaded content where each tile matches. If any tile fails to match, it discards
     * every tile view. In both cases it then asks the memory manager to recompute windows.
     */
    void updateContent() {
        if (_article.isArticleManifestLoaded() && (null != _cachedArticle)) {
            // The manifest is loaded, so the cached article is replaced by the real tiles if the
            // already loaded tiles are compatible with them.
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "CachedArticles: updateContent for %s", _article.getId());
            // Cleared before the lookups below, so they read the manifest rather than the
            // descriptor.
            _cachedArticle = null;
            _articleIsSmoothscrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);

            // Passing null as the descriptor makes this the list built from the loaded manifest.
            final List<Tile> cachedTiles = _folioViewUtils.getCurrentArticleTiles(_article, null);
            // The tile counts must match. For example, 5 cached tiles against 6 manifest tiles
            // fail here, and all content is disposed.
            boolean isUpdateSuccessful = (_articleTiles != null) &&
                    (cachedTiles != null) &&
                    (_articleTiles.size() == cachedTiles.size());

            if (isUpdateSuccessful) {
                // The loop stops at the first incompatible loaded tile.
                for (int i = 0, size = _loadedTiles.size(); i < size && isUpdateSuccessful; ++i) {
                    final Tile tile = _loadedTiles.valueAt(i);
                    // Looked up by Tile equality in the old list. A result of -1 fails the check
                    // below.
                    final int tileIndex = _articleTiles.indexOf(tile);

                    // A loaded tile must have a counterpart at the same index in the new tiles,
                    // otherwise its loaded content may be unrelated to the new tile.
                    isUpdateSuccessful = tileIndex >= 0 && tileIndex < cachedTiles.size();

                    Tile updatedTile = null;
                    if (isUpdateSuccessful) {
                        updatedTile = cachedTiles.get(tileIndex);
                        isUpdateSuccessful = tilesAreCompatible(updatedTile, tile);
                        if (isUpdateSuccessful) {
                            // Replaces the value while keeping its index key, so the tile stays
                            // marked as loaded.
                            _loadedTiles.setValueAt(i, updatedTile);
                        }
                    }

                    if (isUpdateSuccessful) {
                        final IContent tileContent = _assetViews.get(tile);
                        _assetViews.remove(tile);
                        if (null != tileContent) {
                            // Crossfade content is kept and re-keyed under the new tile. Any other
                            // content is unloaded and recreated for the new tile.
                            if (null != updatedTile && tileContent instanceof CrossfadeView) {
                                _assetViews.put(updatedTile, (CrossfadeView) tileContent);
                            } else {
                                tileContent.getLifecycleDelegate().onExitFar();
                                _scrollView.removeView(tileContent.getView());
                                // Runs after the old key was removed, so createAndPlaceTileAsset
                                // does not see a leftover entry.
                                createAndPlaceTileAsset(_article, updatedTile);
                            }
                        }
                    }
                }
            }

            // On success the manifest list becomes the article tile list. Otherwise the list is
            // reset, so getArticleTiles reloads it on the next call.
            if (isUpdateSuccessful) {
                _articleTiles = cachedTiles;
            } else {
                DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Disposing cached article model because of incompatible tiles");
                _articleTiles = null;
                // Unloads through _assetViews first, because the overlay references are
                // decremented while iterating it. The maps are cleared afterwards.
                unloadAndRemoveAllTiles();
                _assetViews.clear();
                _overlayViews.clear();
            }
        }

        // A null window size means updateWindowSize has not run yet, so there are no windows to
        // invalidate.
        if (null != _windowSize && _windowSize.containsEnabledWindowLocation()) {
            // Ensure the lifecycle windows are recomputed for the updated content.
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    }

    /**
     * Paired with removeSignalHandlers; enableController and removeContentAndDisableController
     * call the two in turn.
     */
    private void addSignalHandlers() {
        _article.getScrollPositionChangedSignal().add(_positionChangedHandler);
    }

    private void removeSignalHandlers() {
        _article.getScrollPositionChangedSignal().remove(_positionChangedHandler);
    }

    /**
     * Called whenever the distance of the article target to the in-focus article target changes.
     */
    void setDistanceFromFocusArticle(final int distanceFromFocusArticle,
            final boolean isVisibleToUser) {
        // Unforced, so nothing changes unless the distance or the visibility actually differs.
        setDistanceFromFocusArticle(distanceFromFocusArticle, isVisibleToUser, false);
    }

    private void setDistanceFromFocusArticle(final int distanceFromFocusArticle,
            final boolean isVisibleToUser,
            final boolean forceUpdate) {
        // A focus change to or from zero fans out to every tile asset and overlay that has
        // content.
        if (distanceFromFocusArticle != _distanceFromFocusArticle || forceUpdate) {
            // This applies only when leaving focus: for example, a change from 0 to 1 unfocuses
            // everything, while a change from 1 to 2 does not.
            if ((0 == _distanceFromFocusArticle) && (0 != distanceFromFocusArticle)) {
                for (final Tile tile : getArticleTiles()) {
                    final IContent tileContent = _assetViews.get(tile);

                    if (null != tileContent) {
                        tileContent.getLifecycleDelegate().onUnfocus();
                    }

                    for (final Overlay overlay : tile.overlays) {
                        final ContentRef overlayContentRef = _overlayViews.get(overlay);

                        if (null != overlayContentRef && null != overlayContentRef.content) {
                            overlayContentRef.content.getLifecycleDelegate().onUnfocus();
                        }
                    }
                }

                // Overlay data is kept only while the article is focused.
                _overlayDataStore.clear();
            }

            _distanceFromFocusArticle = distanceFromFocusArticle;

            // A forced call while the distance is already 0 sends onFocus again to all loaded
            // content.
            if (0 == _distanceFromFocusArticle) {
                for (final Tile tile : getArticleTiles()) {
                    final IContent tileContent = _assetViews.get(tile);

                    if (null != tileContent) {
                        tileContent.getLifecycleDelegate().onFocus();
                    }

                    for (final Overlay overlay : tile.overlays) {
                        final ContentRef overlayContentRef = _overlayViews.get(overlay);

                        if (null != overlayContentRef && null != overlayContentRef.content) {
                            overlayContentRef.content.getLifecycleDelegate().onFocus();
                        }
                    }
                }
            }
        }

        // Runs even when the distance is unchanged, so a visibility change alone is still applied.
        setImmediateVisibility(isVisibleToUser, forceUpdate);
    }

    /**
     * Clears the overlays recorded as already loaded or estimated during the previous lifecycle update.
     */
    void onLifecycleUpdateStarting() {
        // Called before a lifecycle pass, so every overlay can receive one state call and one
        // memory estimate in the new pass.
        _previouslyLoadedOverlays.clear();
        _previouslyEstimatedOverlays.clear();
    }

    /**
     * Update the window size and the tile range it covers around the focus index.
     * @param windowSize the new window size
     */
    void updateWindowSize(final WindowSize windowSize) {
        // Writes over the _windowTileRange values with the computed unconsumed window.
        final ScrollPosition scrollPosition = _article.getScrollPosition();
        // Recomputes the tile range around the current focus index, stores the window, then
        // unloads every loaded tile outside the range.
        final int focusIndex = scrollPosition.getFocusIndex();
        // An empty tile list gives -1 here.
        final int maxTileIndex = getArticleTiles().size() - 1;

        // The slice axis follows the article layout, matching the locations that getTileIndex
        // resolves.
        if (_articleIsHorizontal) {
            windowSize.unconsumeAroundHorizontalSlice(_windowTileRange, focusIndex, 0, maxTileIndex);
        } else {
            windowSize.unconsumeAroundVerticalSlice(_windowTileRange, focusIndex, 0, maxTileIndex);
        }
        _windowSize = windowSize;

        // Unload any loaded tiles outside the window tile range.
        final Set<Tile> contentTiles = CollectionUtils.sparseArrayToSet(_loadedTiles);
        // Iterates a copy, because setTileExitFar removes entries from _loadedTiles. For example,
        // with a range of [2, 4], a loaded tile 5 is unloaded.
        for (final Tile tile : contentTiles) {
            if (tile.index < _windowTileRange[0] || tile.index > _windowTileRange[1]) {
                setTileExitFar(tile);
            }
        }
    }

    /**
     * Add an estimated memory score to the manager for a given window location.
     * @param location the window location to estimate
     * @return true if the memory score was sufficiently added for the given location, false if
     * the manager cannot handle further additions
     */
    boolean addMemoryEstimate(final WindowLocation location) {
        // Creates the tile and its overlays for the location, then registers the tile content,
        // plus each overlay not yet estimated in this pass, with the memory manager. On any
        // refusal it removes what this call added and returns false. A location that maps to no
        // tile returns true.
        final List<Tile> articleTiles = getArticleTiles();
        final int tileIndex = getTileIndex(location);
        if (tileIndex >= 0 && tileIndex < articleTiles.size()) {
            final Tile tile = articleTiles.get(tileIndex);
            final IContentLifecycle.LifecycleState newState = location.getLifecycleState();
            // Created first, so the content exists to be measured. The views remain placed even if
            // the estimate is refused.
            createAndPlaceTile(tile, true);

            final IContent newContent = _assetViews.get(tile);
            // A refused tile is followed by removeContent with the same content, location and
            // state, and the method returns false.
            if (null != newContent && !_memoryManager.addContent(newContent, location, newState)) {
                _memoryManager.removeContent(newContent, location, newState);
                return false;
            }

            final List<Overlay> overlaysForRemove = new ArrayList<>();
            boolean isOverlayAdditionSuccessful = true;
            for (final Overlay overlay : tile.overlays) {
                // Skipping overlays already estimated in this pass counts a shared overlay only
                // once.
                if (_previouslyEstimatedOverlays.contains(overlay)) {
                    continue;
                }

                // Recorded before its add is tried, so the rollback below also covers the overlay
                // whose add failed.
                overlaysForRemove.add(overlay);
                final ContentRef overlayContentRef = _overlayViews.get(overlay);
                if (null != overlayContentRef) {
                    final IContent newOverlayContent =  overlayContentRef.content;
                    if (null != newOverlayContent &&
                            !_memoryManager.addContent(newOverlayContent, location, newState)) {
                        isOverlayAdditionSuccessful = false;
                        break;
                    }
                }
            }

            // Rolls back the tile content and every overlay tried in this call, including the one
            // that was refused.
            if (!isOverlayAdditionSuccessful) {
                if (null != newContent) {
                    _memoryManager.removeContent(newContent, location, newState);
                }
                for (Overlay overlay : overlaysForRemove) {
                    final ContentRef overlayContentRef = _overlayViews.get(overlay);
                    if (null != overlayContentRef) {
                        final IContent newOverlayContent =  overlayContentRef.content;
                        if (null != newOverlayContent) {
                            _memoryManager.removeContent(newOverlayContent, location, newState);
                        }
                    }
                }
                return false;
            }

            // Overlays are marked as estimated only when the whole tile succeeded.
            for (Overlay overlay : overlaysForRemove) {
                _previouslyEstimatedOverlays.add(overlay);
            }
        }
        return true;
    }

    /**
     * Set the lifecycle state of a tile contained in this controller according to the window
     * @param location      The window slice that set the state of the content
     * @param state         The lifecycle state for the content
     */
    void setContentLifecycle(final WindowLocation location,
            final IContentLifecycle.LifecycleState state) {
        // Maps the window location to a tile and applies the state, upgraded to IN_VIEW where
        // needed. _windowSize must already be set by updateWindowSize.
        final List<Tile> articleTiles = getArticleTiles();
        final ScrollPosition scrollPosition = _article.getScrollPosition();
        final int focusIndex = scrollPosition.getFocusIndex();
        final int tileIndex = getTileIndex(location);
        final WindowLocation centerLocation = _windowSize.getCenterLocation();

        // -1 means the location is on the other axis from this article's layout.
        if (tileIndex == -1) {
            DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "Article %d: Failed to get " +
                    "tile, focusIndex=%d, location=%s, state=%s, centerLocation=%s",
                    _article.getIndex(),
                    focusIndex,
                    location,
                    state,
                    centerLocation);
        } else if (tileIndex >= 0 && tileIndex < articleTiles.size()) {
            IContentLifecycle.LifecycleState enforcedState = state;
            // In a focused smooth-scrolling article, any tile inside the visible first..last range
            // is shown fully. For example, with first 2 and last 3, a NEAR state for tile 3
            // becomes IN_VIEW.
            if (_articleIsSmoothscrolling && _distanceFromFocusArticle == 0 &&
                    tileIndex >= scrollPosition.getFirstIndex() &&
                    tileIndex <= scrollPosition.getLastIndex()) {
                // Smooth-scrolling articles should have all visible content in the IN_VIEW state
                DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article %d: Tile " +
                        "index %d is being set to IN_VIEW instead of NEAR because article is smooth scrolling",
                        _article.getIndex(),
                        tileIndex);
                enforcedState = IContentLifecycle.LifecycleState.IN_VIEW;
            } else if (location == WindowLocation.IN_VIEW) {
                enforcedState = IContentLifecycle.LifecycleState.IN_VIEW;
            }
            setTileLifecycleState(articleTiles.get(tileIndex), enforcedState, location.getSubPriorityWithinWindow());
        } else {
            DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "Article %d: Tile " +
                    "index %d out of range, focusIndex=%d, location=%s, state=%s, centerLocation=%s",
                    _article.getIndex(),
                    tileIndex,
                    focusIndex,
                    location,
                    state,
                    centerLocation);
        }
    }

    /**
     * Offsets the focus index by the location's distance minus the center location's distance. For
     * example, distances of 2 and 1 map to focusIndex + 1, while the center itself maps to
     * focusIndex. Locations off the article's axis return -1.
     */
    private int getTileIndex(final WindowLocation location) {
        final ScrollPosition scrollPosition = _article.getScrollPosition();
        final int focusIndex = scrollPosition.getFocusIndex();

        final WindowLocation centerLocation = _windowSize.getCenterLocation();

        switch (location) {
            case IN_VIEW:
                return focusIndex;
            case NEAR_RIGHT:
            case NEAR_LEFT:
            case FAR_RIGHT:
            case FAR_LEFT:
                // Left and right locations resolve only in horizontal articles. In a vertical
                // article, only the center location resolves, to the focus index.
                if (_articleIsHorizontal) {
                    return focusIndex + (location.getDistanceFromInView() - centerLocation.getDistanceFromInView());
                }

                // If the current location is the center location, then forward it to the
                // focus index anyway.
                if (_windowSize.getCenterLocation() == location) {
                    return focusIndex;
                }
                break;
            case NEAR_DOWN:
            case NEAR_UP:
            case FAR_DOWN:
            case FAR_UP:
                // Up and down locations resolve only in vertical articles; in horizontal ones they
                // fall through to -1.
                if (!_articleIsHorizontal) {
                    return focusIndex + (location.getDistanceFromInView() - centerLocation.getDistanceFromInView());
                }
                break;
            default:
                throw new IllegalArgumentException("Unhandled window location " + location);
        }

        return -1;
    }

    /**
     * Visible and near states create the tile with overlays if needed and then notify it. OUTSIDE
     * and EXIT_FAR unload it, and any other state is ignored.
     */
    private void setTileLifecycleState(final Tile tile,
            final IContentLifecycle.LifecycleState state,
            final int subPriority) {
        switch (state) {
            case IN_VIEW:
                createAndPlaceTile(tile, true);
                setTileInView(tile);
                break;
            case NEAR:
                createAndPlaceTile(tile, true);
                setTileNear(tile, subPriority);
                break;
            case FAR:
                createAndPlaceTile(tile, true);
                setTileFar(tile, subPriority);
                break;
            case OUTSIDE:
            case EXIT_FAR:
                setTileExitFar(tile);
                break;
            default:
                break;
        }
    }

    /**
     * Update the immediate visibility state of the controller's tiles according to a parent
     * container.
     * @param isVisibleToUser whether the tiles are becoming considered visible to the user
     */
    void setImmediateVisibility(final boolean isVisibleToUser) {
        // Unforced, so it acts only when the visibility flag changes.
        setImmediateVisibility(isVisibleToUser, false);
    }

    /**
     * On becoming visible, creates any missing tiles in the first..last range and sends them
     * immediate enter. On becoming hidden, sends immediate exit to loaded tiles only. The range is
     * clipped to the tile list size.
     */
    private void setImmediateVisibility(final boolean isVisibleToUser,
            final boolean forceUpdate) {
        if (_visibleToUser != isVisibleToUser || forceUpdate) {
            _visibleToUser = isVisibleToUser;

            final ScrollPosition scrollPosition = _article.getScrollPosition();

            final int firstIndex = scrollPosition.getFirstIndex();
            final int lastIndex = scrollPosition.getLastIndex();
            final List<Tile> articleTiles = getArticleTiles();

            if (_visibleToUser) {
                for (int i = firstIndex; i <= lastIndex && i < articleTiles.size(); ++i) {
                    final Tile tile = articleTiles.get(i);

                    if (null == _loadedTiles.get(i)) {
                        // Overlays are only placed when no cached article is in use.
                        createAndPlaceTile(tile, _cachedArticle == null);
                    }

                    tileImmediateScreenEnter(tile);
                }
            } else {
                // We do not need to remove or create anything, just send out immediate screen exit messages.
                for (int i = firstIndex; i <= lastIndex && i < articleTiles.size(); ++i) {
                    final Tile tile = articleTiles.get(i);

                    if (null != _loadedTiles.get(i)) {
                        tileImmediateScreenExit(tile);
                    }
                }
            }
        }
    }

    /**
     * The reverse of enableController: it stops listening, disables the window locations, unloads
     * all content and resets the zoom.
     */
    void removeContentAndDisableController() {
        removeSignalHandlers();

        if (_windowSize != null) {
            _windowSize.setLocationsToDisabled();
        }

        unloadAndRemoveAllTiles();
        setContentScaleToDefault();
    }

    /**
     * Re-syncs the scroll view with the stored position, which may have changed while the
     * controller was disabled.
     */
    void enableController() {
        addSignalHandlers();
        scrollToCurrentPosition();
    }

    public void setContentScaleToDefault() {
        if (null != _scrollView) {
            _scrollView.setScaleToDefault();
        }
    }

    /**
     * Lazy: it reads from the cached descriptor while one is set, and rereads after updateContent
     * resets the list.
     */
    List<Tile> getArticleTiles() {
        if (null == _articleTiles) {
            _articleTiles  = _folioViewUtils.getCurrentArticleTiles(_article, _cachedArticle);
        }
        return _articleTiles;
    }

    /**
     * Sets up the scrollable dimensions, snapping and scaling of the scroll view.
     */
    private void setScrollDimensionsAndScrollBehavior(final float defaultScrollPositionScale) {
        // Sizes the scrollable area along the layout axis and sets the minimum zoom, snapping and
        // initial scale. Horizontal example: three tiles 1024 wide with article width 1024 give
        // scrollWidth 3072, minZoomX min(3, 3) = 3 and minZoomY 1. Vertical example: four tiles
        // 768 high with article height 768 give minZoomY 4.
        final Dimension articleDimensions = _folioViewUtils.getCurrentArticleDimensions(_article, _cachedArticle);
        final LayoutType articleLayout = _folioViewUtils.getCurrentArticleLayoutPolicy(_article, _cachedArticle);
        final List<Tile> tiles = getArticleTiles();

        // Calculate scroll dimensions and snapping type according to layout policy
        int scrollWidth, scrollHeight, tileCountX, tileCountY;
        final ScrollView2D.SnappingType snappingType;

        if (articleLayout == LayoutType.HORIZONTAL) {
            scrollHeight = articleDimensions.height;
            scrollWidth = 0;
            for (final Tile tile : tiles) {
                scrollWidth += tile.bounds.width();
            }
            tileCountX = tiles.size();
            tileCountY = 1;
        } else {
            scrollHeight = 0;
            scrollWidth = articleDimensions.width;
            for (final Tile tile : tiles) {
                scrollHeight += tile.bounds.height();
            }
            tileCountY = tiles.size();
            tileCountX = 1;
            // Only vertical articles turn off vertical overscroll.
            _scrollView.setVerticalOverscrollType(ScrollView2D.OverscrollType.NONE);
        }

        final float minZoomX = Math.min((float) scrollWidth / (float) articleDimensions.width, tileCountX);
        final float minZoomY = Math.min((float) scrollHeight / (float) articleDimensions.height, tileCountY);
        // Smooth-scrolling articles get no snapping; others snap along their layout axis.
        snappingType = _articleIsSmoothscrolling ? ScrollView2D.SnappingType.NONE :
                articleLayout == LayoutType.HORIZONTAL ? ScrollView2D.SnappingType.HORIZONTAL_ONLY : ScrollView2D.SnappingType.VERTICAL_ONLY;

        _scrollView.setDimensionsOfScrollableContent(snappingType, articleDimensions.width, minZoomX, articleDimensions.height, minZoomY);
        _scrollView.setVerticalScrollBarEnabled(true);
        _scrollView.setHorizontalScrollBarEnabled(false);

        // For example, width 1024 at scale 0.5 gives a 512-pixel-wide rect.
        final int scaledArticleWidth = Math.round(articleDimensions.width * defaultScrollPositionScale);
        final int scaledArticleHeight = Math.round(articleDimensions.height * defaultScrollPositionScale);
        _scrollView.setScalingFactor(defaultScrollPositionScale, defaultScrollPositionScale, new Rect(0, 0, scaledArticleWidth, scaledArticleHeight), true);
    }

    /**
     * Corrects the stored focus index first, then scrolls only along the layout axis.
     */
    private void scrollToCurrentPosition() {
        updateArticlePosition();

        final int positionOffset = _article.getScrollPosition().getPixelOffset();
        final int scrollX = _articleIsHorizontal ? positionOffset : 0;
        final int scrollY = !_articleIsHorizontal ? positionOffset : 0;
        _scrollView.scrollToScaledPosition(scrollX, scrollY);
    }

    /**
     * Derives the focus tile from the pixel offset divided by the folio size along the axis.
     * Smooth-scrolling articles round up past the halfway point. For example, with folio height
     * 1000 and offset 2600: 2600 / 1000 = 2 and the remainder 600 exceeds 500, giving 3 when
     * smooth-scrolling and 2 otherwise. The result is clamped to the last tile. If it changes,
     * first..last is widened to include it and the change is sent with this controller as the
     * sender.
     */
    private void updateArticlePosition() {
        final ScrollPosition scrollPosition = _article.getScrollPosition();
        final int pixelOffset = scrollPosition.getPixelOffset();
        final Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(_article.getFolio());
        final int folioDimension =  _articleIsHorizontal ? folioDimensions.width : folioDimensions.height;
        final boolean shouldIncrement = _articleIsSmoothscrolling && (pixelOffset % folioDimension) > (folioDimension / 2);
        final int contentIndex = Math.min((pixelOffset / folioDimension)
                + (shouldIncrement ? 1 : 0),
                _folioViewUtils.getCurrentArticleTiles(_article, _cachedArticle).size() - 1);

        if (scrollPosition.getFocusIndex() != contentIndex) {
            _article.setScrollPosition(new ScrollPosition(pixelOffset,
                    Math.min(scrollPosition.getFirstIndex(), contentIndex),
                    Math.max(scrollPosition.getLastIndex(), contentIndex),
                    contentIndex),
                    this,
                    false);
        }
    }

    /**
     * Turns a scroll event into the visible chunk range along the axis, moving the focus only when
     * the viewport leaves the old focus tile. For example, with focus 2: first 3 and last 4 give
     * 3; first 1 and last 2 give 2; first 1 and last 3 keep 2. Sending as this controller stops
     * the handler from scrolling the view back.
     */
    @Override
    public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
        final int firstIndex;
        final int lastIndex;
        final int offset;

        if (_articleIsHorizontal) {
            offset = l;
            firstIndex = ((ScrollView2D) who).getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
            lastIndex = ((ScrollView2D) who).getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
        } else {
            offset = t;
            firstIndex = ((ScrollView2D) who).getChunkIndex(ScrollView2D.ViewportRegion.TOP);
            lastIndex = ((ScrollView2D) who).getChunkIndex(ScrollView2D.ViewportRegion.BOTTOM);
        }

        final ScrollPosition oldScrollPosition = _article.getScrollPosition();
        final int contentIndex = oldScrollPosition.getFocusIndex();
        final int focusIndex;
        if (firstIndex >= contentIndex && lastIndex > contentIndex) {
            focusIndex = firstIndex;
        } else if (firstIndex < contentIndex && lastIndex <= contentIndex) {
            focusIndex = lastIndex;
        } else {
            focusIndex = contentIndex;
        }

        ScrollPosition newScrollPosition = new ScrollPosition(offset, firstIndex, lastIndex, focusIndex);
        _article.setScrollPosition(newScrollPosition, this, false);
    }

    /**
     * Sends immediate enter to tiles that are in the new range but not in the old position's
     * range. It sends immediate exit to loaded tiles from the previously recorded set that are
     * outside the new range. For example, old 2..3 and new 3..4: tile 4 enters and tile 2 exits.
     */
    private void handleImmediateVisibilityChange(final ScrollPosition oldScrollPosition,
            final ScrollPosition newScrollPosition) {
        // Newly visible tiles are created if necessary and get an immediate screen enter,
        // newly hidden tiles get an immediate screen exit
        final Set<Integer> hiddenTiles = (Set<Integer>) _lastVisibleWindowSet.clone();
        // New entries are decided from the old position's range, while exits are decided from
        // _lastVisibleWindowSet, which is then refilled with the new range.
        final Range<Integer> visibleTilesRange = Range.closed(oldScrollPosition.getFirstIndex(), oldScrollPosition.getLastIndex());

        _lastVisibleWindowSet.clear();

        List<Tile> articleTiles = getArticleTiles();

        for (int i = newScrollPosition.getFirstIndex(); i <= newScrollPosition.getLastIndex(); i++) {
            hiddenTiles.remove(i);
            _lastVisibleWindowSet.add(i);

            if (!visibleTilesRange.contains(i)) {
                final Tile tile = articleTiles.get(i);

                if (null == _loadedTiles.get(i)) {
                    // Overlays are only placed when no cached article is in use.
                    createAndPlaceTile(tile, _cachedArticle == null);
                }
                tileImmediateScreenEnter(tile);
            }
        }

        // Any tile that remains in this set was not in the immediate visibility window for the
        // new scroll position
        for (Integer hiddenTileIndex : hiddenTiles) {
            final Tile tile = articleTiles.get(hiddenTileIndex);
            if (null != _loadedTiles.get(hiddenTileIndex)) {
                tileImmediateScreenExit(tile);
            }
        }
    }

    /**
     * Placing from last to first puts the first overlay lowest. For example, with A, B, C and 5
     * children: C goes at 5, B is inserted at 5 and pushes C to 6, then A at 5 gives A 5, B 6, C
     * 7.
     */
    private void createAndPlaceTileOverlays(final Tile tile) {
        // Overlays are placed from last to first, each one inserted below the previously
        // placed overlay so that the stacking order follows the overlay list.
        int lastZLevel = -1;
        for (int i = tile.overlays.size() - 1; i >= 0; --i) {
            final Overlay overlay = tile.overlays.get(i);
            final int zLevel = createAndPlaceOverlay(_article, overlay, lastZLevel);
            // An overlay that was not created keeps the previous anchor. A reused overlay returns
            // its current index, so the following overlays go beneath it.
            lastZLevel = zLevel != -1 ? zLevel : lastZLevel;
        }
    }

    /**
     * Creates and places the tile's asset, and optionally its overlays, if the tile is not loaded yet.
     * @param tile the tile to create if necessary
     * @param withOverlays whether the tile's overlays should be placed as well
     */
    private void createAndPlaceTile(final Tile tile,
            final boolean withOverlays) {
        // The tile is marked as loaded even when no asset or overlay could be created.
        if (null == _loadedTiles.get(tile.index)) {
            createAndPlaceTileAsset(_article, tile);
            if (withOverlays) {
                createAndPlaceTileOverlays(tile);
            }
            _loadedTiles.put(tile.index, tile);
        }
    }

    /**
     * The tile asset is notified on every call, but overlays only once per lifecycle update.
     */
    private void setTileInView(final Tile tile) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) InView: %s", _article.getId(), _article.getIndex(), tile.index, tile.content.uri);

        final IContent tileContent = _assetViews.get(tile);

        if (null != tileContent) {
            tileContent.getLifecycleDelegate().onInView();
        }

        for (final Overlay overlay : tile.overlays) {
            if (_previouslyLoadedOverlays.contains(overlay)) {
                continue;
            }

            final ContentRef overlayContentRef = _overlayViews.get(overlay);

            if ((null != overlayContentRef) && (null != overlayContentRef.content)) {
                overlayContentRef.content.getLifecycleDelegate().onInView();
            }

            _previouslyLoadedOverlays.add(overlay);
        }
    }

    /**
     * Same as setTileInView, passing the window sub-priority to onNear.
     */
    private void setTileNear(final Tile tile,
            final int subPriority) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) Near: %s (%d)", _article.getId(), _article.getIndex(), tile.index, tile.content.uri, subPriority);

        final IContent tileContent = _assetViews.get(tile);

        if (null != tileContent) {
            tileContent.getLifecycleDelegate().onNear(subPriority);
        }

        for (final Overlay overlay : tile.overlays) {
            if (_previouslyLoadedOverlays.contains(overlay)) {
                continue;
            }

            final ContentRef overlayContentRef = _overlayViews.get(overlay);

            if (null != overlayContentRef) {
                overlayContentRef.content.getLifecycleDelegate().onNear(subPriority);
            }

            _previouslyLoadedOverlays.add(overlay);
        }
    }

    /**
     * Same as setTileNear, but calling onFar.
     */
    private void setTileFar(final Tile tile,
            final int subPriority) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) Far: %s (%d)", _article.getId(), _article.getIndex(), tile.index, tile.content.uri, subPriority);

        final IContent tileContent = _assetViews.get(tile);

        if (null != tileContent) {
            tileContent.getLifecycleDelegate().onFar(subPriority);
        }

        for (final Overlay overlay : tile.overlays) {
            if (_previouslyLoadedOverlays.contains(overlay)) {
                continue;
            }

            final ContentRef overlayContentRef = _overlayViews.get(overlay);
            if (null != overlayContentRef) {
                overlayContentRef.content.getLifecycleDelegate().onFar(subPriority);
            }

            _previouslyLoadedOverlays.add(overlay);
        }
    }

    /**
     * Overlays not yet handled in this update get onExitFar first. Then the asset is unloaded and
     * every overlay's reference is dropped, which unloads the overlays no other tile uses. Finally
     * the tile is cleared from _loadedTiles.
     */
    private void setTileExitFar(final Tile tile) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) ExitFar: %s", _article.getId(), _article.getIndex(), tile.index, tile.content.uri);

        for (final Overlay overlay : tile.overlays) {
            if (_previouslyLoadedOverlays.contains(overlay)) {
                continue;
            }

            final ContentRef overlayContentRef = _overlayViews.get(overlay);

            if (null != overlayContentRef) {
                overlayContentRef.content.getLifecycleDelegate().onExitFar();
            }

            _previouslyLoadedOverlays.add(overlay);
        }

        removeAndUnloadTileAsset(tile);

        for (final Overlay overlay : tile.overlays) {
            removeAndUnloadOverlay(overlay);
        }

        _loadedTiles.remove(tile.index);
    }

    /**
     * Only content implementing OnImmediateScreenChangeListener is told. The instanceof check on
     * overlays also skips null content.
     */
    private void tileImmediateScreenEnter(final Tile tile) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) ImmediateEnter: %s", _article.getId(), _article.getIndex(), tile.index, tile.content.uri);

        final IContent tileContent = _assetViews.get(tile);
        if (null != tileContent && tileContent instanceof OnImmediateScreenChangeListener) {
            ((OnImmediateScreenChangeListener) tileContent).onImmediateScreenEnter();
        }

        for (final Overlay overlay : tile.overlays) {
            final ContentRef overlayContentRef = _overlayViews.get(overlay);

            if (null != overlayContentRef && overlayContentRef.content instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) overlayContentRef.content).onImmediateScreenEnter();
            }
        }
    }

    /**
     * Mirrors tileImmediateScreenEnter, calling onImmediateScreenExit.
     */
    private void tileImmediateScreenExit(final Tile tile) {
        DpsLog.d(DpsLogCategory.CONTENT_LIFECYCLE, "Article (%s|%d) Tile (%d) ImmediateExit: %s", _article.getId(), _article.getIndex(), tile.index, tile.content.uri);

        final IContent tileContent = _assetViews.get(tile);
        if (null != tileContent && tileContent instanceof OnImmediateScreenChangeListener) {
            ((OnImmediateScreenChangeListener) tileContent).onImmediateScreenExit();
        }

        for (final Overlay overlay : tile.overlays) {
            final ContentRef overlayContentRef = _overlayViews.get(overlay);

            if (null != overlayContentRef && overlayContentRef.content instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) overlayContentRef.content).onImmediateScreenExit();
            }
        }
    }

    /**
     * Only tiles with an entry in _assetViews are visited, so their overlays have their references
     * dropped here.
     */
    void unloadAndRemoveAllTiles() {
        // Unloads every tile asset and its overlays and removes their views from the scroll view.
        for (final Tile tile : _assetViews.keySet()) {
            final IContent content = _assetViews.get(tile);
            if (null != content) {
                content.getLifecycleDelegate().onExitFar();

                _scrollView.removeView(content.getView());
            }

            for (Overlay overlay : tile.overlays) {
                removeAndUnloadOverlay(overlay);
            }
        }

        _assetViews.clear();
        _loadedTiles.clear();
    }

    /**
     * Adds the asset at child index 0, beneath all overlays, with margins taken from the tile
     * bounds. For example, a title of "Spring" and tile index 0 give a description of the title, a
     * comma, the page string and 1.
     */
    private void createAndPlaceTileAsset(final Article article,
            final Tile tile) {
        if (!_assetViews.containsKey(tile)) {
            final IContent content = _contentFactory.contentForTile(article, tile, _context);

            // When the factory returns null, nothing is stored, so later lookups for this tile
            // find no asset.
            if (null != content) {
                DpsLog.d(DpsLogCategory.FOLIO_VIEW, "ARTICLE: %s LOADING TILE ASSET: %s", _article.getId(), tile.content.uri);

                // Add to scrollview. The tile views are based in relative positioning.
                View view = content.getView();

                final int pageNumber = tile.index + 1;
                final String pageAccessibilityDescription = _context.getString(R.string.accessibilityPage);
                String articleTitle = _article.getTitle();

                String viewDescription;
                if (null != articleTitle && !articleTitle.isEmpty()) {
                    viewDescription = articleTitle + ", " + pageAccessibilityDescription + " " + pageNumber;
                } else {
                    viewDescription = pageAccessibilityDescription + " " + pageNumber;
                }

                view.setContentDescription(viewDescription);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tile.bounds.width(), tile.bounds.height());
                params.leftMargin = tile.bounds.left;
                params.topMargin = tile.bounds.top;

                _scrollView.addView(view, 0, params);
                // Content created while the article is focused gets onFocus at once, so
                // late-created views match the focus state.
                if (_distanceFromFocusArticle == 0 &&
                        !content.getLifecycleDelegate().isFocused()) {
                    content.getLifecycleDelegate().onFocus();
                }

                _assetViews.put(tile, content);
            }
        }
    }

    /**
     * The asset gets onExitFar before its view is removed, then its map entry is dropped.
     */
    private void removeAndUnloadTileAsset(final Tile tile) {
        if (_assetViews.containsKey(tile)) { // If asset exists, remove it
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "ARTICLE: %s UNLOADING TILE ASSET: %s", _article.getId(), tile.content.uri);
            final IContent assetView = _assetViews.get(tile);

            if (null != assetView) {
                assetView.getLifecycleDelegate().onExitFar();

                _scrollView.removeView(assetView.getView());
            }

            _assetViews.remove(tile);
        }
    }

    /**
     * Place the added overlay at a specific z order.
     * @param article the article containing the added overlay to place
     * @param overlay the overlay data to place
     * @param lastZOrder the previous z position of the loaded overlay, or -1 if none was created
     * @return the new z position of the loaded overlay, or -1 if no overlay was created, in which
     * case the overlay should be skipped for any z order positioning
     */
    private int createAndPlaceOverlay(final Article article,
            final Overlay overlay,
            final int lastZOrder) {
        // -1 means "append on top"; any other value is the child index at which to insert.
        if (lastZOrder < -1) {
            throw new IllegalArgumentException("Unsupported z level " + lastZOrder);
        }

        int zPosition = lastZOrder;

        // A shared overlay is not created again. Its count rises, and its current child index
        // becomes the anchor for the next overlay.
        if (_overlayViews.containsKey(overlay)) {
            // Increment reference count
            final ContentRef overlayContentRef = _overlayViews.get(overlay);
            ++overlayContentRef.refCount;
            zPosition = _scrollView.getContentView().indexOfChild(overlayContentRef.content.getView());
        } else {
            Orientation folioOrientation = _folioViewUtils.getCurrentFolioOrientation(_article.getFolio());
            final IContent overlayContent = _overlayFactory.contentForOverlay(_context, _article, overlay, this, folioOrientation);
            // A null factory result or null bounds for the current orientation returns -1 and
            // stores nothing.
            if (overlayContent == null) {
                zPosition = -1;
            } else {
                final Rect overlayBounds =_folioViewUtils.getCurrentOverlayBounds(overlay, _article);

                if (null == overlayBounds) {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEW,
                            "Rotation yuck: Skipping overlay %s for orientation %s",
                            overlay.id,
                            folioOrientation.toString());
                    zPosition = -1;
                } else {
                    final View view = overlayContent.getView();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(overlayBounds.width(), overlayBounds.height());
                    params.leftMargin = overlayBounds.left;
                    params.topMargin = overlayBounds.top;

                    view.setLayoutParams(params);
                    // The first overlay placed for a tile goes on top of all existing children.
                    if (zPosition == -1) {
                        zPosition = _scrollView.getContentView().getChildCount();
                    }
                    _scrollView.addView(view, zPosition);
                    if (_distanceFromFocusArticle == 0 &&
                            !overlayContent.getLifecycleDelegate().isFocused()) {
                        overlayContent.getLifecycleDelegate().onFocus();
                    }

                    // This will be the first overlay reference, so set to 1
                    final ContentRef contentRef = new ContentRef(overlayContent);
                    // The new entry starts with a count of 1 from the ContentRef constructor.
                    _overlayViews.put(overlay, contentRef);
                }
            }
        }

        return zPosition;
    }

    /**
     * For example, an overlay on tiles 2 and 3 has a count of 2. Unloading tile 2 leaves 1 and
     * keeps the overlay; unloading tile 3 drops it to 0, which removes the view and map entry,
     * calls onExitFar and resets playback.
     */
    private void removeAndUnloadOverlay(Overlay overlay) {
        if (_overlayViews.containsKey(overlay)) { // If asset exists, remove it
            ContentRef overlayContentRef = _overlayViews.get(overlay);
            --overlayContentRef.refCount;

            if (overlayContentRef.refCount < 1) {
                final IContent overlayAsset = overlayContentRef.content;
                _scrollView.removeView(overlayAsset.getView());

                _overlayViews.remove(overlay);

                overlayAsset.getLifecycleDelegate().onExitFar();

                if (overlayAsset instanceof IPlayableContent) {
                    ((IPlayableContent) overlayAsset).getPlayDelegate().reset();
                }
            }
        }
    }

    /**
     * Returns the scroll view that holds all of this article's tile and overlay views.
     */
    @Override
    public View getView() {
        return _scrollView;
    }

    /**
     * Determine whether two tiles have the same basic content.
     * @param lhs an object to compare
     * @param rhs another object to compare
     * @return true if the objects are compatible, false otherwise
     */
    static boolean tilesAreCompatible(final Tile lhs,
            final Tile rhs) {
        // Also check that both tiles have the same bounds AND that the browse thumbnails both have the same size
        boolean isCacheable = lhs.bounds.equals(rhs.bounds);

        // Tiles with equal bounds are compatible when either browse thumbnail is null. Otherwise
        // the thumbnails must match in size, class and uri.
        if (isCacheable) {
            isCacheable = (null == lhs.browseThumbnail || null == rhs.browseThumbnail) ?
                    true :
                    lhs.browseThumbnail.size.equals(rhs.browseThumbnail.size) &&
                            lhs.browseThumbnail.getClass().equals(rhs.browseThumbnail.getClass()) &&
                            lhs.browseThumbnail.uri.equals(rhs.browseThumbnail.uri);
        }

        return isCacheable;
    }

    /**
     * Handles the article's scroll-position changes from any sender, including this controller's
     * own scroll events.
     */
    private Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            final ScrollPosition oldScrollPosition = message.getOldValue();
            final ScrollPosition newScrollPosition = message.getNewValue();
            // If new position does not equal the old position then check for changed immediate window index to handle immediate visibility
            if (!oldScrollPosition.equalsIntervalIndexWindow(newScrollPosition)) {
                // Runs only when the first..last index window changed.
                handleImmediateVisibilityChange(oldScrollPosition, newScrollPosition);
            }

            // NONE falls through to the forced update only when the relevant window changed. For
            // smooth-scrolling articles that is the index window; for others it is the focus
            // index. PROHIBIT_LIFECYCLE_UPDATE skips both analytics and invalidation.
            switch (newScrollPosition.getOptions()) {
                case NONE: {
                    // Only update the lifecycle if the relevant index window changed.
                    final ScrollPosition oldPosition = message.getOldValue();
                    final ScrollPosition newPosition = message.getNewValue();
                    final boolean scrollingHorizontallyAndIndexChanged =
                            _articleIsSmoothscrolling &&
                                    !oldPosition.equalsIntervalIndexWindow(newPosition);
                    final boolean verticallyScrollingAndFocusIndexChanged =
                            !_articleIsSmoothscrolling &&
                                    oldPosition.getFocusIndex() != newPosition.getFocusIndex();

                    // Leaving the switch here skips the analytics update and the invalidation.
                    if (!scrollingHorizontallyAndIndexChanged && !verticallyScrollingAndFocusIndexChanged) {
                        break;
                    }
                }
                // Reached directly, or by fall-through from NONE when the window changed.
                case FORCE_LIFECYCLE_UPDATE:
                    _analyticsFolioController.updateAnalyticsArticleInformation(
                            _article,
                            _cachedArticle,
                            null);
                    _memoryManager.onLifecycleWindowsInvalidated();
                    break;
                case PROHIBIT_LIFECYCLE_UPDATE:
                    break;
                default:
                    DpsLog.w(DpsLogCategory.FOLIO_VIEW,
                            "Unrecognized ScrollPositionOptions: %s",
                            newScrollPosition.getOptions().toString());
                    break;
            }

            // Only positions set by another sender move the view, which avoids re-scrolling in
            // reply to the user's own scroll.
            if (message.getSender() != ArticleContentViewController.this) {
                _scrollView.finishAnimation();
                scrollToCurrentPosition();
            }
        }
    };

    /**
     * Per-overlay data kept for the overlays, cleared when the article loses focus.
     */
    private Map<Overlay, Object> _overlayDataStore = new HashMap<Overlay, Object>();
    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        // Storing null removes the entry, so a retrieve then returns null.
        if (null != data) {
            _overlayDataStore.put(overlay, data);
        } else {
            _overlayDataStore.remove(overlay);
        }
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _overlayDataStore.get(overlay);
    }

    /**
     * Pairs overlay content with the number of loaded tiles currently using it.
     */
    private static final class ContentRef {
        public final IContent content;
        public int refCount;

        ContentRef(IContent content) {
            this.content = content;
            // Set to 1 because the controller creates a ContentRef only for an overlay's first
            // use.
            this.refCount = 1;
        }
    }
}
