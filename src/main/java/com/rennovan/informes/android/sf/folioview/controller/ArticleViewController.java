package com.rennovan.informes.android.sf.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities;
import com.rennovan.informes.android.sf.folioview.view.ArticleInfoView;
import com.rennovan.informes.android.sf.folioview.view.ArticleView;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * Owns one article's ArticleView. The view holds either an ArticleInfoView placeholder or the
 * content controller's view, never both. The content controller is created lazily, once the
 * article's tiles are available.
 */
public class ArticleViewController implements ViewController {
    /**
     * Injected components
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ArticleCacheUtilities _articleCacheUtilities;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject MemoryManager _memoryManager;
    @Inject NavigationController _navController;

    /**
     * Core UI components
     */
    private final ArticleView _articleView;
    private ArticleInfoView _articleInfoView;

    /**
     * Article content controller that manages the display of content inside this article's window
     */
    private ArticleContentViewController _contentController;

    /**
     * Controller members and data
     */
    private Article _article = null;
    private int _index = -1;
    private ArticleDescriptor _cachedArticle = null;
    private Context _context = null;
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    private WindowSize _windowSize = new WindowSize();
    private float _scale = 1f;

    /**
     * Threading and handler helpers
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
            displayArticleContent();
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    };
    /**
     * Handles only the first "isArticleManifestLoaded" change in a batch. The cached descriptor is
     * dropped so that any content controller built afterwards uses the loaded manifest. Display is
     * posted to the UI thread because it adds and removes views.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> message) {
            for (PropertyChange<Article> change : message) {
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", change.getChangedObject());
                    // Resets the boundary before display is posted, so content built from the
                    // manifest opens at the right end of a right-binding article.
                    if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) &&
                            _article.getFolio().isRightBinding()) {
                        resetRightBindingPositionToBeginning();
                    }
                    _cachedArticle = null;
                    _threadUtils.runOnUiThread(_updateArticleContentRunnable);
                    break;
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param article                  Article object that this controller manages
     * @param index                    Index of the Article in the Folio
     * @param context                  Application context to use for UI creation
     * @param distanceFromFocusArticle Distance that this article is from the focus article
     * @param visibleToUser            Whether this article is currently visible to the user
     * @param scale                    The scale factor passed on to the content controller
     */
    ArticleViewController(Article article, int index, Context context, int distanceFromFocusArticle, boolean visibleToUser, float scale) {
        // Only article and context are checked; the index, distance and scale are taken as given.
        if (article == null || context == null) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }

        // Injection must come before the first use of an injected field. _viewFactory is used just
        // below, and every @Inject field is null until this call.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _index = index;
        _context = context;
        _scale = scale;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        _articleView = _viewFactory.createArticleView(_context);

        // Start item controllers
        initContentViews();
    }

    /**
     * Initialize the component views of this ArticleViewController
     */
    private void initContentViews() {
        // Do we have, or should we look for, article info
        _cachedArticle = null;
        // Snapshot of the load state, taken before the handler is registered. It is compared again
        // after addSignalHandlers() to catch a load that finished in between, which no signal
        // would report.
        boolean articleManifestLoaded = _article.isArticleManifestLoaded();

        // Cached descriptor data is read from the article root only while the manifest is missing,
        // as an interim source for building content.
        if (!articleManifestLoaded) {
            File root = _article.getRoot();
            _cachedArticle = _articleCacheUtilities.readCachedArticleData(root);
        }

        // If content is already available, display it now
        if (articleManifestLoaded || _cachedArticle != null) {
            displayArticleContent();
        }

        if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) &&
                _article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
        }

        // Registered after the first display attempt. If the manifest loads after this line, both
        // the handler and the check below may display. A second displayArticleContent() only
        // refreshes the existing controller.
        addSignalHandlers();

        // If content was not available before and has now become available, display it now
        if (!articleManifestLoaded && _article.isArticleManifestLoaded()) {
            // The cached data is no longer needed once the manifest is loaded
            _cachedArticle = null;
            displayArticleContent();
        }

        // If content has not yet become available, add info view to stand in place of content
        // so that users see something on the screen while the content loads in the background
        synchronized (this) {
            // Synchronized with displayArticleContent(), so a display posted by the handler cannot
            // create content between this check and adding the placeholder. That would leave both
            // views in _articleView.
            if (!_article.isArticleManifestLoaded() && _contentController == null) {
                // Get inflater and inflate custom layout to provide feedback
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent and attached through addView below. It is removed again,
                // in displayArticleContent(), once content is created.
                _articleInfoView = (ArticleInfoView) inflater.inflate(R.layout.view_article_info, null);
                _articleInfoView.setArticle(_article);
                _articleView.addView(_articleInfoView);
            }
        }
    }

    /**
     * Add change signal handlers
     */
    private void addSignalHandlers() {
        _article.getChangedSignal().add(_changeHandler);
    }

    /**
     * Remove change signal handlers
     */
    private void removeSignalHandlers() {
        _article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Moves the article to its last page if the folio is right-binding and the article is laid
     * out horizontally, otherwise to its first page.
     */
    private void resetRightBindingPositionToBeginning() {
        // Also runs for non-right-binding folios, where it always picks FIRST. Only a horizontal
        // right-binding article starts at its LAST page.
        boolean shouldGoToLastPage = false;
        if (_article.getFolio().isRightBinding()) {
            LayoutType layoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(_article, null);
            shouldGoToLastPage = layoutPolicy == LayoutType.HORIZONTAL;
        }
        _navController.setArticlePosition(_article.getId(), shouldGoToLastPage ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST);
    }

    /**
     * Display the content for this article
     */
    void displayArticleContent() {
        // Just refresh the content if it exists
        if (_contentController != null) {
            // An existing controller is reused and only refreshed. The cached descriptor it was
            // created with is kept until the manifest is loaded.
            _contentController.updateContent();
            if (_article.isArticleManifestLoaded()) {
                // Clear the cached article object, since we already have the final article object
                _cachedArticle = null;
            }
        }

        // Otherwise, go through the gymnastics to build new content views
        else {
            // Content can be displayed as soon as the article's tiles are available, even if
            // the manifest is not yet marked as loaded
            if (_folioViewUtils.getCurrentArticleTiles(_article, null) != null) {
                // Critical section ensures no more than one article is added to view at any one time
                synchronized (this) {
                    // If info view is being displayed, replace it with the content
                    if (_articleInfoView != null) {
                        // Clears the placeholder from the article view before the content view is
                        // added, so only one child is ever shown.
                        _articleView.removeAllViews();
                        _articleInfoView.removeContent();
                        _articleInfoView = null;
                    }

                    // _cachedArticle may be null here, when the manifest is loaded or no cache
                    // file exists. Distance, visibility and scale are the latest values this
                    // controller received.
                    _contentController = _controllerFactory.createArticleContentController(_article, _cachedArticle, _context, _distanceFromFocusArticle, _visibleToUser, _scale);

                    // Add the content controller's view to the article view
                    View articleContentView = _contentController.getView();
                    _articleView.addView(articleContentView);
                }
            }
        }
    }

    /**
     * Get the article wrapped by this controller
     *
     * @return the ArticleViewController's internal Article object
     */
    public Article getArticle() {
        return _article;
    }

    /**
     * Remove the signal handlers and remove the content and disable the content controller, if any
     */
    public void removeContentAndDisableController() {
        // Handlers go first, so a manifest load while disabled cannot build or refresh content.
        // The content controller is kept and reused by enableController().
        removeSignalHandlers();

        // Update Article Content or Info View
        if (_contentController != null) {
            _contentController.removeContentAndDisableController();
        }
    }

    /**
     * Enable this controller, re-adding its signal handlers and displaying its content.
     */
    public void enableController() {
        addSignalHandlers();
        // May create the content controller now, if tiles became available while disabled. The
        // enableController() call below then applies to that new controller too.
        displayArticleContent();

        if (_contentController != null) {
            _contentController.enableController();
        }
    }

    /**
     * Inform this article view controller its distance from the Folio focus article and whether the
     * article is visible to the user.
     *
     * @param distanceFromFocusArticle Distance in articles that this article is from the current
     *                                 focus article
     * @param visibleToUser            Whether this article is currently visible to the user
     */
    void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        // Update internal variables and forward info to ArticleContentViewController if it is currently populated
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        // Without content, only the distance reaches the placeholder; visibility is just stored
        // for the content controller created later.
        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(distanceFromFocusArticle, visibleToUser);
        }

        // Or inform _articleInfoView of distance
        else if (_articleInfoView != null) {
            _articleInfoView.setDistanceFromFocusArticle(distanceFromFocusArticle);
        }
    }

    /**
     * Update whether this article is visible to the user and forward changes to the content controller
     *
     * @param visibleToUser Whether this article is currently visible to the user
     */
    void setImmediateVisibility(boolean visibleToUser) {
        // Forwards only actual changes, so repeated calls with the same value do nothing.
        if (_visibleToUser != visibleToUser) {
            _visibleToUser = visibleToUser;
            if (_contentController != null) {
                _contentController.setImmediateVisibility(visibleToUser);
            }
        }
    }

    /**
     * Set the scaling factor with which the article should be displayed on screen.
     *
     * @param scale View (pinch) scale, 1f to display at "nominal" size
     */
    void setScale(float scale) {
        // Only stored. An existing content controller is not updated; the value is passed to one
        // created later.
        _scale = scale;
    }

    /**
     * Get the article index of this controller
     *
     * @return The index of the wrapped Article object
     */
    int getIndex() {
        return _index;
    }

    /**
     * Helper function to invoke any time we are in the middle of an update to the lifecycle windows
     */
    void onLifecycleUpdateStarting() {
        // Update article content if necessary
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    /**
     * Update the WindowSize for this controller taking into account whether content controller has
     * yet been created or not.
     */
    void updateWindowSize(WindowSize windowSize) {
        // A controller without content takes one vertical slice of the window, so the article
        // still holds its place in the lifecycle window.
        if (_contentController == null) {
            windowSize.consumeVerticalSlice();
        } else {
            _contentController.updateWindowSize(windowSize);
        }
    }

    /**
     * @return the current WindowSize object owned by this controller
     */
    WindowSize getWindowSize() {
        return _windowSize;
    }

    /**
     * Add the memory estimate of this article content to the provided WindowLocation object
     *
     * @param location Object to which to add this article's memory estimate
     *
     * @return Whether the addition was successful; true if there is no content yet
     */
    boolean addMemoryEstimate(WindowLocation location) {
        // Forward method on to the content controller
        return (_contentController == null || _contentController.addMemoryEstimate(location));
    }

    /**
     * Set the lifecycle of this article's content to the indicated state. Does nothing if the
     * content controller has not been created yet.
     */
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState curState) {
        // Forward method on to the content controller
        if (_contentController != null) {
            // Before content exists, lifecycle changes are dropped rather than queued.
            _contentController.setContentLifecycle(location, curState);
        }
    }

    /**
     * Set this article content view controller back to its default scaling
     */
    public void setArticleScaleToDefault() {
        // Forward method on to the content controller
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    /**
     * Returns the view that is controlled by this delegate.
     *
     * @return the view being controlled
     */
    @Override
    public View getView() {
        return _articleView;
    }
}
