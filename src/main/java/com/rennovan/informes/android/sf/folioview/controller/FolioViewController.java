package com.rennovan.informes.android.sf.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.analytics.AnalyticsFolioController;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.toc.TocListView;
import com.rennovan.informes.android.sf.folioview.view.FolioDrawerLayout;
import com.rennovan.informes.android.sf.folioview.view.FolioView;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.CollectionUtils;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.DpsIterator;
import com.rennovan.informes.android.sf.utils.concurrent.CalledFromWrongThreadException;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * View controller for the entire Folio.
 */
public class FolioViewController implements ScrollView2D.ScrollListener, ViewController {
    /**
     * We scale all folios to fit on portrait/landscape edges.
     * However, we need to guard against upscaling small folios.
     */
    public static final float SCALE_UP_FOLIOS_MAXIMUM_DEFAULT = 1.0f;

    /**
     * This is used to note how long WindowLocation objects are. Stored
     * as a static final variable for speed.
     */
    private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;

    // Injected services.
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject NavigationController _navController;
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject FolioViewModel _folioViewModel;
    @Inject MediaPlaybackManager _mediaManager;

    /**
     * The folio we're controlling here.
     */
    private Folio _folio = null;

    /**
     * Caches the last visible window so we know which indexes to unset
     * the immediate-visibility flag for.
     */
    private HashSet<Integer> _lastVisibleWindowSet = new HashSet<>();

    // Initialized in constructor
    private Context _context = null;

    // Initialized in initializeViews.
    // Intentionally not final for this reason.
    private ScrollView2D _scrollView = null;

    /**
     * To conserve cycles, this value is obtained once then cached.
     */
    private float _folioScale = 1.0f;

    /**
     * Tracks if we need to update the content lifecycle once the current update is complete. This
     * occurs if an update is requested while a memory pass is already active.
     */
    private boolean _needsLifecycleWindowUpdate = false;

    // If the activity containing this instance pauses/resumes
    private boolean _activityPaused = false;

    // if a signal of scroll position change is dispatched while the activity
    // is paused - it will be handled once the activity is resumed
    private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;

    /**
     * A temporary scratchpad to calculate remaining lifecycle updates. Setting this
     * value to the initialized window tells us that we're setting locations to their
     * default (initialized) state. When geometry is added, locations are disabled based
     * on the current article's controller's position.
     */
    private final WindowSize _remainingWindowSize = new WindowSize();

    /**
     * The controllers where we set content lifecycle, indexed by window location ordinal.
     */
    private final ArticleViewController[] _controllerAtWindowLocation = new ArticleViewController[WINDOW_LOCATION_LENGTH];

    /**
     * A map of current potentially loaded articles by index. This is intended to keep
     * control of all currently non-recyclable controllers. Keying the sparse array by the index
     * makes retrieval of controllers much easier so we don't need expensive searches.
     */
    private final SparseArray<ArticleViewController> _loadedArticleControllers;

    /**
     * A map of current unloaded articles.
     */
    private final SparseArray<ArticleViewController> _unloadedArticleControllers;

    private final FolioDrawerLayout _drawerLayout;
    private final TocListView _tocView;
    private final FolioView _folioView;

    /**
     * Only constructor.
     * @param folio The folio model.
     * @param context The context.
     */
    /* package private */ FolioViewController(final Folio folio, final Context context) {
        if (folio == null) {
            throw new IllegalArgumentException("Folio must not be null.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        // Injection has to run first: _viewFactory is used a few lines below, and every @Inject
        // field is null until this call fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _folio = folio;
        _loadedArticleControllers = new SparseArray<>();
        _unloadedArticleControllers = new SparseArray<>();
        _drawerLayout = _viewFactory.createFolioView(_context);
        // The layout made by createFolioView must contain views with ids toc_listview and
        // folio_view of these types, or the casts below fail.
        _tocView = (TocListView) _drawerLayout.findViewById(R.id.toc_listview);
        _folioView = (FolioView) _drawerLayout.findViewById(R.id.folio_view);
        // Nothing else builds the scroll view, so it does not exist until the folio view reports
        // its first size; callers that need _scrollView depend on that first layout.
        _folioView.setOnSizeChangedListener(new FolioView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final int w, final int h) {
                initializeViews(w, h);
            }
        });

        // Registered for the life of the controller and removed only in onDestroy.
        _folio.getScrollPositionChangedSignal().add(_positionChangedHandler);
    }

    private void initializeViews(final int width, final int height) {
        // Only the first size change builds the views. Later size changes, such as a rotation,
        // only log, so scale and layout keep the first size.
        if (_scrollView == null) {
            _scrollView = _viewFactory.createScrollView(_context);
            _scrollView.addScrollListener(this);
            _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
            _scrollView.setScalingEnabled(false);
            _scrollView.setDoubletapEnabled(false);
            _folioView.addView(_scrollView);
            // Layout must come before positioning, because scrolling to the stored position uses
            // the scale set here.
            layoutFolioScrollView(width, height);

            // Set the initial folio position, or scroll to the stored one.
            if (_folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
                // With right binding the beginning of the folio is the last article in the list.
                // An empty article list makes either branch throw.
                if (_folio.isRightBinding()) {
                    Article article = _folio.getArticles().get(_folio.getArticles().size() - 1);
                    _navController.setFolioPosition(article);
                } else {
                    _navController.setFolioPosition(_folio.getArticles().get(0));
                }
            } else {
                scrollToCurrentPosition();
            }

            // Update analytics info for the initial focus article.
            updateAnalyticsFolioPosition();

            // Listen to activity and memory lifecycle changes.
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
            _activityLifecycleService.getActivityPostResumedSignal().add(_activityPostResumeHandler);
            // These handlers are added only once the scroll view exists, because a lifecycle
            // update creates article views inside it.
            _memoryManager.getInvalidateReservedMemorySignal().add(_updateContentLifecycleHandler);

            // Do the first pass of setting distance and lifecycle.
            _memoryManager.onLifecycleWindowsInvalidated();

            // Set the background color from a posted runnable rather than immediately.
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _folioView.setBackgroundColor(_folioView.getResources().getColor(R.color.folio_view_background));
                }
            }, 0L, true);

        } else {
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER,
                    "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
        }
    }

    private void updateAnalyticsFolioPosition() {
        // The focus index must be a valid article index, or get() throws.
        int focusIndex = _folio.getScrollPosition().getFocusIndex();
        final Article focusArticle = _folio.getArticles().get(focusIndex);
        _analyticsFolioController.updateAnalyticsArticleInformation(focusArticle, null, _folio);
    }

    private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> message) {
        // While paused only the latest message is kept, so intermediate changes are replaced and
        // only the last one is replayed on resume.
        if (!_activityPaused) {
            ScrollPosition oldPosition = message.getOldValue();
            ScrollPosition newPosition = message.getNewValue();

            // update visibility
            if (oldPosition.getFirstIndex() != newPosition.getFirstIndex()
                || oldPosition.getLastIndex() != newPosition.getLastIndex()) {
                handleImmediateVisibilityChange(newPosition);
            }

            // update distance
            if (oldPosition.getFocusIndex() != newPosition.getFocusIndex()) {
                updateAnalyticsFolioPosition();

                //Update the active media manager
                _mediaManager.onFocusArticleChanged();

                _memoryManager.onLifecycleWindowsInvalidated();
            }

            // Scroll to the current index only if someone else changed the position.
            // If the user scrolled, don't snap the view back.
            if (message.getSender() != this) {
                _scrollView.finishAnimation();
                scrollToCurrentPosition();
            }
        } else {
            // Save state etc. until activity resumed
            _scrollChangeWhilePaused = message;
        }
    }

    /**
     * Update the ScrollView's dimensions.
     */
    private void layoutFolioScrollView(int containingViewWidth, int containingViewHeight) {
        // Make sure the _scrollView's dimensions and scalability are set properly
        Dimension chunkDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
        final int layoutWidth = chunkDims.width;
        final int layoutHeight = chunkDims.height;
        float scaleUpMaximum = getScaleUpFoliosMaximum();

        /*
         * Get the smaller ratio between the chunk layout (width or height)
         * and the containing view, capped at the scale-up maximum.
         */
        _folioScale = Math.min(Math.min((float) containingViewWidth / (float) chunkDims.width, (float) containingViewHeight / (float) chunkDims.height), scaleUpMaximum);

        // Inform downstream calculations of the folio scale.
        _folioViewModel.setCurrentFolioAnchorScale(_folioScale);

        // Example: 2048 x 0.5 = 1024 pixels.
        final int scaledFolioWidth = Math.round(chunkDims.width * _folioScale);
        final int scaledFolioHeight = Math.round(chunkDims.height * _folioScale);

        _scrollView.setScalingFactor(_folioScale, _folioScale,
                                    new Rect(0, 0, scaledFolioWidth, scaledFolioHeight),
                                    true);

        // The scroll view is centered in its container.
        FrameLayout.LayoutParams scrollViewLayoutParams =
                new FrameLayout.LayoutParams(scaledFolioWidth,
                                            scaledFolioHeight,
                                            Gravity.CENTER);
        _scrollView.setLayoutParams(scrollViewLayoutParams);

        // The containing view holds articles horizontally, one chunk per article.
        final int width = _folio.getArticles().size();
        final int height = 1;
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY,
                chunkDims.width,
                width,
                chunkDims.height,
                height);
    }

    /**
     * Returns the scale-up cap: the default when the setting is absent, and never below 1.0, so a
     * setting of 0.8 still allows scale 1.0. Shrinking to fit is never limited by it.
     */
    private float getScaleUpFoliosMaximum() {
        final Float maxFromSettings = _settingsService.getFloat("ScaleUpFoliosMaximum");
        float maximum = maxFromSettings == null ? SCALE_UP_FOLIOS_MAXIMUM_DEFAULT : maxFromSettings.floatValue();

        // The maximum is never below 1.0.
        return Math.max(1.0f, maximum);
    }

    /**
     * This is the master method that controls lifecycle management in the FolioViewController.
     * It assigns the articles around the focus article of the given position to lifecycle windows.
     * @param scrollPosition the <code>ScrollPosition</code> to compute the lifecycle windows for.
     */
    private void updateContentLifecycleWindows(final ScrollPosition scrollPosition) {
        // The lifecycle and view calls below touch views, so they must run on the UI thread.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update content windows on the ui thread");
        }
        // Re-entrant requests during an active pass are not run nested. They set a flag, and the
        // update is repeated once this pass ends.
        if (!_memoryManager.isMemoryPassActive()) {
            _memoryManager.startMemoryPass();
            // The following methods wipe all the memory diff values so we have to redo them for every article controller.
            _remainingWindowSize.setLocationsToInitialValues();
            // Clean out the remnants from last time.
            for (int x = 0; x < _controllerAtWindowLocation.length; x++) {
                _controllerAtWindowLocation[x] = null;
            }

            // Find articles that have moved out of range of a lifecycle window.
            final Set<ArticleViewController> existingControllers = CollectionUtils.sparseArrayToSet(_loadedArticleControllers);

            int focusIndex = scrollPosition.getFocusIndex();

            // Get which articles go with which lifecycle state. We have a global _remainingWindowSize, and each
            // iteration removes the lifecycle geometry for the article controller that has been assigned to it
            // to a lifecycle window.
            HashSet<ArticleViewController> activeControllers = new HashSet<>();
            int firstInLifecycle = focusIndex;
            int lastInLifecycle = focusIndex;

            SignalingArrayList<Article> articles = _folio.getArticles();

            // Walks outward from the focus article, higher index first, alternating sides, so
            // nearer articles claim window locations before farther ones.
            final DpsIterator<Article> it = new DpsIterator<>(articles, focusIndex, DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);
            while (it.hasNext()) {
                int index = it.getIndexOfNextItem();
                // The first and last indexes are updated before the skip checks, so they record
                // every index visited, including skipped ones, for the stop test below.
                if (index > focusIndex) {
                    lastInLifecycle = index;
                } else if (index < focusIndex) {
                    firstInLifecycle = index;
                }

                Article article = it.next();

                // Only continue checking more articles if we haven't used up the appropriate area
                if (index > focusIndex && !_remainingWindowSize.containsEnabledRightSideWindowLocation()) {
                    continue;
                }
                if (index < focusIndex && !_remainingWindowSize.containsEnabledLeftSideWindowLocation()) {
                    continue;
                }

                int distanceFromFocus;

                if (_folio.isRightBinding()) {
                    // In right binding the article indices run in reverse.
                    distanceFromFocus = (articles.size() - article.getIndex()- 1) - focusIndex;
                } else {
                    distanceFromFocus = article.getIndex() - focusIndex;
                }

                ArticleViewController controller = getArticleController(article, index, distanceFromFocus, distanceFromFocus == 0);
                // Reached this pass, so this controller is kept loaded.
                existingControllers.remove(controller);

                // Each ArticleViewController supplies an ideal window size. We pull our window size from
                // that to see how the world looks for each controller we process. We have a global window
                // size we keep subtracting from.
                WindowSize controllerWindow = controller.getWindowSize();

                // The remaining window space is a temporary global window object we subtract geometry
                // from as we assign controllers to their lifecycle windows.
                if (index == focusIndex) {
                    // The focus article may take locations on both sides and the in-view location.
                    controllerWindow.copyEnabledWindowLocations(_remainingWindowSize);
                    controllerWindow.setCenterLocation(WindowLocation.IN_VIEW);
                } else if (index > focusIndex) {
                    controllerWindow.copyEnabledRightWindowLocations(_remainingWindowSize);
                } else {
                    controllerWindow.copyEnabledLeftWindowLocations(_remainingWindowSize);
                }
                // Copy over whatever we've got and subtract the global window size.
                controller.updateWindowSize(controllerWindow);
                // Removing the claimed locations keeps each location owned by at most one
                // controller; the check below throws if that ever fails.
                _remainingWindowSize.disableFrom(controllerWindow);

                // Now that we have a lifecyle geometry, we still need to apply specific geometry
                // by setting the controller. This takes everyone who needs a lifecycle and points
                // it towards the controller that owns that lifecycle.
                for (WindowLocation loc : WindowLocation.values()) {
                    if (controllerWindow.get(loc)) {
                        if (_controllerAtWindowLocation[loc.ordinal()] != null) {
                            throw new IllegalStateException("Article controller was not null at location "+loc);
                        }
                        _controllerAtWindowLocation[loc.ordinal()] = controller;
                        activeControllers.add(controller);
                    }
                }

                if (index == focusIndex) {
                    // Stop once the focus article has used up every location.
                    if (!_remainingWindowSize.containsEnabledWindowLocation()) {
                        break;
                    }
                } else if (index > focusIndex) {
                    // We're done only if we're out of right side locations, and
                    // we've checked every possible controller to the left to make sure none of them
                    // are potentially still active.
                    if (!_remainingWindowSize.containsEnabledRightSideWindowLocation()
                            && (firstInLifecycle <= 0 || !_remainingWindowSize.containsEnabledLeftSideWindowLocation())) {
                        break;
                    }
                } else {
                    // We're done only if we're out of left side locations, and
                    // we've checked every possible controller to the right to make sure none of them
                    // are potentially still active.
                    if (!_remainingWindowSize.containsEnabledLeftSideWindowLocation()
                        && (lastInLifecycle >= articles.size() - 1 || !_remainingWindowSize.containsEnabledRightSideWindowLocation())) {
                        break;
                    }
                }
            }

            // Remove existing controllers that have exited from the lifecycle
            // windows from being managed by the window operations.
            for (ArticleViewController controller : existingControllers) {
                disableArticleController(controller);
            }

            // Every active controller is told an update is starting before any distance or
            // lifecycle change reaches it.
            for (ArticleViewController controller : activeControllers) {
                controller.onLifecycleUpdateStarting();
            }

            for (ArticleViewController controller : activeControllers) {
                // This distance is taken from the controller index without the right-binding
                // reversal used above.
                int distance = controller.getIndex() - focusIndex;
                controller.setDistanceFromFocusArticle(distance, distance == 0);
                if (controller.getIndex() != focusIndex) {
                    // Only the focus article holds onto anything other than default scaling.
                    controller.setArticleScaleToDefault();
                }
            }

            final WindowLocation[] WINDOW_LOCATION_ARRAY = WindowLocation.values();

            int lastAcceptableIndex = 0;

            // Memory estimates are added in location ordinal order, so the ordinal order is the
            // priority order. The first estimate that does not fit ends the loop. If all fit,
            // lastAcceptableIndex ends as WINDOW_LOCATION_LENGTH.
            for (lastAcceptableIndex = 0; lastAcceptableIndex < WINDOW_LOCATION_LENGTH; ++lastAcceptableIndex) {
                ArticleViewController controller = _controllerAtWindowLocation[lastAcceptableIndex];
                if (controller != null) {

                    boolean success = controller.addMemoryEstimate(WINDOW_LOCATION_ARRAY[lastAcceptableIndex]);
                    if (!success) {
                        DpsLog.w(DpsLogCategory.MEMORY, "Unable to fit all content within the memory estimates. Setting FAR on all remaining content starting with window location %s",
                                WINDOW_LOCATION_ARRAY[lastAcceptableIndex]);
                        break;
                    }
                }
            }
            // Set the lifecycle only on valid locations. The invalid ones should be set as
            // FAR (need to check if they have a controller).
            for (int x = lastAcceptableIndex; x < WINDOW_LOCATION_LENGTH; x++) {
                if (_controllerAtWindowLocation[x] != null) {
                    _controllerAtWindowLocation[x].setContentLifecycle(WINDOW_LOCATION_ARRAY[x], IContentLifecycle.LifecycleState.FAR);
                }
            }
            for (int x = 0; x < lastAcceptableIndex; x++) {
                if (_controllerAtWindowLocation[x] != null) {
                    WindowLocation location = WINDOW_LOCATION_ARRAY[x];
                    _controllerAtWindowLocation[x].setContentLifecycle(location, location.getLifecycleState());
                }
            }


            // Let the memory manager know that the pass is done.
            _memoryManager.endMemoryPass();
            if (_needsLifecycleWindowUpdate) {
                _needsLifecycleWindowUpdate = false;
                DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Lifecycle windows changed during current lifecycle window update. Changing windows again.");
                // The repeat uses the folio's current position, not the one passed in, since the
                // position may have changed during the pass.
                updateContentLifecycleWindows(_folio.getScrollPosition());
            }
        } else {
            // A memory pass is already active; update again once it is done.
            _needsLifecycleWindowUpdate = true;
        }
    }

    private void handleImmediateVisibilityChange(ScrollPosition newPosition) {
        // After the loop, this old set holds only indexes that were visible before but are not
        // visible now.
        Set<Integer> keptInView = _lastVisibleWindowSet;
        _lastVisibleWindowSet = new HashSet<>();
        for (int index = newPosition.getFirstIndex(); index <= newPosition.getLastIndex(); ++index) {
            Article article = _folio.getArticles().get(index);
            int distance = index - newPosition.getFocusIndex();
            ArticleViewController controller = getArticleController(article, index, distance, true);
            controller.setImmediateVisibility(true);
            keptInView.remove(index);
            _lastVisibleWindowSet.add(index);
        }

        // Remove immediate visibility for articles that no longer show.
        for (Integer index : keptInView) {
            // Only loaded controllers are cleared; an index whose controller has been unloaded is
            // skipped.
            ArticleViewController controller = _loadedArticleControllers.get(index);
            if (controller != null) {
                controller.setImmediateVisibility(false);
            }
        }
    }

    @Override
    public void onScrollChanged(View view, int dx, int dy, int deltaX, int deltaY) {
        final int leftChunk = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
        final int rightChunk = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);

        // Move the focus index only when both visible chunks lie on the same side of it.
        int focusIndex = _folio.getScrollPosition().getFocusIndex();
        // The focus moves only when both visible chunks lie on one side of it. Example with focus
        // 3: chunks 4 and 5 give 4, chunks 1 and 2 give 2, and chunks 2 and 4 keep 3.
        if (leftChunk >= focusIndex && rightChunk > focusIndex) {
            focusIndex = leftChunk;
        } else if (leftChunk < focusIndex && rightChunk <= focusIndex) {
            focusIndex = rightChunk;
        }

        ScrollPosition scrollPosition = new ScrollPosition(dx,
                leftChunk,
                rightChunk,
                focusIndex);
        // Passing this controller as the sender lets the change handler tell user scrolls from
        // other position changes.
        _folio.setScrollPosition(scrollPosition, this, false);
    }

    /**
     * Returns the view to be used for adding to the display container.
     *
     * @return The drawer layout containing the folio view.
     */
    @Override
    public View getView() {
        return _drawerLayout;
    }

    /**
     * Clean up all the views and controllers.
     */
    public void onDestroy() {
        if (_folio != null) {
            _folio.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            // After this the activity handlers see a null folio and ignore pause and resume.
            _folio = null;
        }
        if (_tocView != null) {
            _tocView.onDestroy();
        }
        // Take a copy of the controller set to avoid potentially
        // modifying the list while we're iterating it.
        final SparseArray<ArticleViewController> arrayToIterate = _loadedArticleControllers.clone();
        for (int x = 0; x < arrayToIterate.size(); x++) {
            disableArticleController(arrayToIterate.valueAt(x));
        }
        arrayToIterate.clear();

        _analyticsFolioController.notifyOfRemovingFolio();
    }

    /**
     * Disables the controller, removes it from the _loaded list and puts it on the _unloaded list.
     * @param controller The controller to disable.
     */
    private void disableArticleController(ArticleViewController controller) {
        // Content is removed before the maps change, so the controller is disabled even if a check
        // below throws.
        controller.removeContentAndDisableController();
        int controllerIndex = controller.getIndex();

        ArticleViewController previousReference = _loadedArticleControllers.get(controllerIndex);
        if (previousReference == null){
            throw new IllegalStateException("Cannot remove article at index "+controllerIndex+". Controller not found.");
        }
        _loadedArticleControllers.remove(controllerIndex);

        ArticleViewController unloadedController = _unloadedArticleControllers.get(controllerIndex);
        if (unloadedController != null){
            throw new IllegalStateException("We already created a controller for article with index " + controllerIndex);
        } else {
            _unloadedArticleControllers.put(controllerIndex, controller);
        }
    }

    /**
     * Returns the article controller associated with the given index. If one does not exist, it is
     * reused from the unloaded controllers or created and set at that index.
     * @param article The article having its controller retrieved or created.
     * @param distanceFromStartingArticle The distance from the primary article.
     * @return The ArticleViewContrller (likely newly) added to the foliocontroller.
     */
    private ArticleViewController getArticleController(final Article article, final int zeroBasedArticleIndex, final int distanceFromStartingArticle, final boolean isStartingArticle) {
        // Potentially initialize the controller.
        ArticleViewController articleViewController = _loadedArticleControllers.get(zeroBasedArticleIndex);
        if (articleViewController == null) {

            //Before creating a new instance of the article view, needs to look if there is an
            // unloaded article view to reuse it.
            articleViewController = _unloadedArticleControllers.get(zeroBasedArticleIndex);

            if (articleViewController == null) {
                // We have never created a controller for this article before.
                DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", zeroBasedArticleIndex, article.getId());
                // A new controller gets its distance and the cached folio scale from the factory,
                // which is why the reuse branch below sets the distance itself.
                articleViewController = _controllerFactory.createArticleController(article, zeroBasedArticleIndex, _context, distanceFromStartingArticle, isStartingArticle, _folioScale);

                Dimension chunkDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
                RelativeLayout.LayoutParams articleViewControllerLayoutParams = new RelativeLayout.LayoutParams(chunkDims.width, chunkDims.height);
                // Articles sit side by side in the scroll content. Example: chunk width 1024 at
                // index 3 gives a left margin of 3072.
                articleViewControllerLayoutParams.leftMargin = chunkDims.width * zeroBasedArticleIndex;

                //set the id of the articleviewcontroller to be able to reuse it and ask if a child view is already loaded
                articleViewController.getView().setId(zeroBasedArticleIndex);
                // Needs _scrollView, so it can only run after initializeViews.
                _scrollView.addView(articleViewController.getView(), articleViewControllerLayoutParams);
                updateFlattenedArticlePosition(articleViewController, distanceFromStartingArticle);
            } else {
                _unloadedArticleControllers.remove(zeroBasedArticleIndex);
                articleViewController.enableController();
                updateFlattenedArticlePosition(articleViewController, distanceFromStartingArticle);
                articleViewController.setDistanceFromFocusArticle(distanceFromStartingArticle, isStartingArticle);
            }

            //Don't forget to mark this controller as loaded
            _loadedArticleControllers.put(zeroBasedArticleIndex, articleViewController);
        } else {
            updateFlattenedArticlePosition(articleViewController, distanceFromStartingArticle);
        }
        return articleViewController;
    }

    /**
     * Sets the navigation position of a horizontal article that is not the starting article:
     * articles before it are placed at their last page, articles after it at their first page.
     *
     * @param articleViewController The controller to update geometry.
     * @param distanceFromStartingArticle The distance of the controller from the starting article.
     */
    private void updateFlattenedArticlePosition(final ArticleViewController articleViewController, final int distanceFromStartingArticle) {
        // Articles before the starting one open on their last page, and those after it on their
        // first. Only HORIZONTAL layouts are moved; the starting article and other layouts keep
        // their position.
        if (distanceFromStartingArticle != 0) {
            Article article = articleViewController.getArticle();
            if (distanceFromStartingArticle < 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL) {
                _navController.setArticlePosition(article.getId(), NavigationController.ArticleBoundary.LAST);
            } else if (distanceFromStartingArticle > 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article, null) == LayoutType.HORIZONTAL) {
                _navController.setArticlePosition(article.getId(), NavigationController.ArticleBoundary.FIRST);
            }
        }
    }

    /**
     * Scrolls the ScrollView2D to the current scroll position.
     */
    private void scrollToCurrentPosition() {
        Dimension dim = _folioViewUtils.getCurrentFolioDimensions(_folio);
        // The offset is in unscaled folio units. Example: width 1024 and focus 3 give 3072.
        int offset = dim.width * _folio.getScrollPosition().getFocusIndex();
        _scrollView.scrollToScaledPosition(offset, 0);
    }

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> changeEventSignal) {
            handleScrollPositionChange(changeEventSignal);
        }
    };

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity signalContents) {
            // Pause and resume of other activities are ignored, as are those after onDestroy, once
            // the folio is null.
            if ((signalContents instanceof FolioActivity) && _folio != null) {
                _activityPaused = true;
            }
        }
    };

    private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity signalContents) {
            if ((signalContents instanceof FolioActivity) && _folio != null) {
                _activityPaused = false;

                // Handle any scroll position change events that occured while
                // we were paused
                if (_scrollChangeWhilePaused != null) {
                    // Replayed only after the paused flag is cleared, or the message would be
                    // stored again instead of handled.
                    handleScrollPositionChange(_scrollChangeWhilePaused);
                    _scrollChangeWhilePaused = null;
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity signalContents) {
            // Removes only the handlers added in initializeViews; the scroll position handler is
            // removed in onDestroy.
            if (signalContents instanceof FolioActivity) {
                _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
                _activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
                _activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
                _memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
            }
        }
    };

    private final Signal.Handler<Void> _updateContentLifecycleHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(final Void signalContents) {
            // Always uses the folio's current position.
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    };
}
