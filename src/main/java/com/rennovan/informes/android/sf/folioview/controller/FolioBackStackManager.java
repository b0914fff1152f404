package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

/**
 * This class acts as a back stack for keeping track of previously saved reading positions through
 * the Folio.  Positions are saved as the user navigates between articles and through horizontal
 * articles; the number of stored positions is limited and the oldest ones are dropped first.
 */
public class FolioBackStackManager {

    //The maximum number of reading positions kept on the stack.
    private static final int MAX_ELEMENTS = 26;

    /**
     * Default scroll position for an Article.
     */
    private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);

    //The current Folio that this instance is working on
    private Folio _folio = null;

    //The stack of reading positions.  Used when the user wants to go backwards to a previous saved position.
    private Stack<ReadingPosition> _readingPositions = new Stack<>();

    //Utilities passed in by the creator
    FolioViewUtils _folioViewUtils;

    //Signal that is fired when a new position has been saved.
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;

    //Signal that is fired when a previously saved position has been obtained
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    /**
     * The scroll position handler when the Folio's scroll position has changed
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler =
            new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
                // Positions restored by goBackToLastSavedLocation() are sent with this instance as
                // sender. Skipping them keeps a back navigation from being saved as a new
                // position.
                @Override
                public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
                    //Ignore the event if we sent it.
                    if (message.getSender() == FolioBackStackManager.this) {
                        return;
                    }
                    saveCurrentReadingPosition();
                }
            };

    /**
     * The horizontal article scroll position handler when an Article's scroll position has changed
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler =
            new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

                @Override
                public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
                    //Ignore the event if we sent it.
                    if (message.getSender() == FolioBackStackManager.this) {
                        return;
                    }
                    saveCurrentReadingPosition();
                }
            };

    /**
     * Article Model property change handler
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> message) {
            for (PropertyChange<Article> change : message) {
                // Only the first manifest-load change in a batch is handled.
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    parsedArticle(change.getChangedObject());
                    break;
                }
            }
        }
    };

    /**
     * Only the folio is checked; signalFactory and folioViewUtils are used without a null check.
     */
    FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {
        if (folio == null) {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }
        _folioViewUtils = folioViewUtils;

        //Create the required signals
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();

        _folio = folio;
        _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);

        // Every article gets the change handler. The horizontal scroll handler is added here only
        // for articles already loaded; the others get it through parsedArticle() once their
        // manifest loads.
        for (Article article : _folio.getArticles()) {
            article.getChangedSignal().add(_changeHandler);
            if (article.isArticleManifestLoaded()) {
                LayoutType articleLayoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(article, null);
                if (articleLayoutPolicy == LayoutType.HORIZONTAL) {
                    article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
                }
                int articleIndex = _folio.getArticles().indexOf(article);
                int focusIndex = _folio.getScrollPosition().getFocusIndex();

                // Only the focus article seeds the stack, so the first saved entry is the position
                // the reader starts at.
                if (articleIndex == focusIndex) {
                    //Store the initial position of the article.
                    saveCurrentReadingPosition();
                }
            }
        }
    }

    /**
     * Called when an Article has parsed itself.  This method attaches handlers so that positions in
     * that article can be saved.
     *
     * @param article Article that has parsed itself.
     */
    private void parsedArticle(Article article) {
        // Layout is checked once, when the manifest loads, so horizontal registration follows the
        // layout at that moment.
        LayoutType articleLayoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(article, null);
        if (articleLayoutPolicy == LayoutType.HORIZONTAL) {
            article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }
        int articleIndex = _folio.getArticles().indexOf(article);
        int focusIndex = _folio.getScrollPosition().getFocusIndex();

        if (articleIndex == focusIndex) {
            //Store the initial position of the article.
            saveCurrentReadingPosition();
        }
    }

    /**
     * Saves the reading position, given a ReadingPosition object, to the internal stack of reading
     * positions.
     *
     * @param position Reading position object to save to the stack.
     */
    private void saveReadingPosition(ReadingPosition position) {
        _readingPositions.push(position);

        //If the stack is too big by this point, remove the oldest entry.
        if (_readingPositions.size() > MAX_ELEMENTS) {
            // Stack keeps its bottom at index 0, so this drops the oldest entry. For example, the
            // 27th push leaves 26 entries.
            _readingPositions.remove(0);
        }
        // The first save is silent; the signal fires only when there are two or more entries and
        // going back is possible.
        if (canGoToPreviousReadingPosition()) {
            _newPositionSavedSignal.dispatch(null);
        }
    }

    /**
     * This method will query the Folio model for the most up to date position.  It will then check to
     * see whether or not the reading position is the same or different of what was previously stored.
     * If it is different, the method will save the location currently being read by the user utilizing
     * the saveReadingPosition method.  If not, the current position the user is reading is not stored.
     */
    private void saveCurrentReadingPosition() {
        /*
         * At this point, the folio will have become updated.  Query for the most recent folio and
         * article position.
         */
        boolean shouldSave = false;
        ReadingPosition lastPosition;
        // With an empty stack, the current folio position serves as the last position and the save
        // is forced. This holds unless the right-binding beginning check below clears it.
        if (_readingPositions.isEmpty()) {
            lastPosition = new ReadingPosition();
            lastPosition.folioPosition = _folio.getScrollPosition();
            shouldSave = true;
        } else {
            lastPosition = _readingPositions.peek();
        }

        //The following variables will let us determine if our reading position has changed.
        ScrollPosition newFolioScrollPosition = lastPosition.folioPosition;
        int oldFocusIndex = newFolioScrollPosition.getFocusIndex();
        int focusedIndex = _folio.getScrollPosition().getFocusIndex();
        ReadingPosition currentReadingPosition = new ReadingPosition();
        currentReadingPosition.folioPosition = newFolioScrollPosition;
        Dimension currentFolioDimensions = _folioViewUtils.getCurrentFolioDimensions(_folio);

        // When the stored folio position equals ScrollPosition.BEGINNING in a right-binding folio,
        // nothing is saved from the folio check, even if the focus changed.
        if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(newFolioScrollPosition)) {
            //If the beginning of a RB is obtained, do not save it.
            shouldSave = false;
        } else if (focusedIndex != oldFocusIndex) {
            //The focus article has changed.  Save a position pointing at the new focus article.
            newFolioScrollPosition = new ScrollPosition(currentFolioDimensions.width * focusedIndex, focusedIndex, focusedIndex, focusedIndex);
            shouldSave = true;
            currentReadingPosition.folioPosition = newFolioScrollPosition;
        }

        // Throws if the folio's focus index lies outside its article list.
        Article currentArticle = _folio.getArticles().get(focusedIndex);
        // Uses the layout policy of the current orientation. For other layouts the saved
        // articlePosition stays DEFAULT_ARTICLE_POSITION.
        if (_folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle, null) == LayoutType.HORIZONTAL) {

            //The article is in horizontal layout.  We have to take the article's scroll position
            //in consideration here.
            ScrollPosition oldArticleScrollPosition = lastPosition.articlePosition;
            // When the last entry has no article position, this is -1, so any visible tiles count
            // as moving right.
            int lastArticleFirstIndex = oldArticleScrollPosition.getFirstIndex();
            ScrollPosition newArticleScrollPosition = currentArticle.getScrollPosition();
            int firstArticleIndex = newArticleScrollPosition.getFirstIndex();
            int lastArticleIndex = newArticleScrollPosition.getLastIndex();
            if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(newArticleScrollPosition)) {
                //Do not save the beginning of a right-binding article.
                shouldSave = false;
            } else if (firstArticleIndex < lastArticleFirstIndex && lastArticleIndex < lastArticleFirstIndex) {
                //The user is navigating to the left.
                //If the user is navigating to the left, tile by tile, just save the last tile.
                int newLocator = currentFolioDimensions.width * lastArticleIndex;
                newArticleScrollPosition = new ScrollPosition(newLocator, lastArticleIndex, lastArticleIndex, lastArticleIndex);
                currentReadingPosition.articlePosition = newArticleScrollPosition;
                shouldSave = true;
            } else if (firstArticleIndex > lastArticleFirstIndex && lastArticleIndex > lastArticleFirstIndex) {
                //The user is navigating to the right.
                //If the user is navigating to the right tile by tile, just save the first tile.
                int newLocator = currentFolioDimensions.width * firstArticleIndex;
                newArticleScrollPosition = new ScrollPosition(newLocator, firstArticleIndex, firstArticleIndex, firstArticleIndex);
                currentReadingPosition.articlePosition = newArticleScrollPosition;
                shouldSave = true;
            } else {
                //Otherwise record the current article position; whether it is saved depends on the
                //folio position check above.
                currentReadingPosition.articlePosition = newArticleScrollPosition;
            }
        }

        if (shouldSave) {
            saveReadingPosition(currentReadingPosition);
        }
    }

    /**
     * Called when the end user wants to go back to his previous reading position.  This method
     * does nothing if there is no previous reading position.
     */
    public void goBackToLastSavedLocation() {

        //If there is a previous reading position, pop the current reading position.
        if (canGoToPreviousReadingPosition()) {
            // Pops the current position. The previous one becomes the top and stays on the stack
            // as the new current position, so each back call goes one step further.
            _readingPositions.pop();
            ReadingPosition lastSavedReadingPosition = _readingPositions.peek();

            // Identity comparison against the shared default instance. An equal but separate
            // ScrollPosition of -1s would still be applied.
            if (lastSavedReadingPosition.articlePosition != DEFAULT_ARTICLE_POSITION) {
                Article focusedArticle = _folio.getArticles().get(lastSavedReadingPosition.folioPosition.getFocusIndex());
                // Both positions are set with this instance as sender, so the handlers here ignore
                // the resulting change signals.
                focusedArticle.setScrollPosition(lastSavedReadingPosition.articlePosition, this, true);
            }
            _folio.setScrollPosition(lastSavedReadingPosition.folioPosition, this, true);

            _navigatedBackSignal.dispatch(null);
        }
    }

    /**
     * Asks the question whether or not the current implementation can go back to any other position
     * previously saved.
     *
     * @return true if the user can go to a previous position, false if not.
     */
    public boolean canGoToPreviousReadingPosition() {
        // The top entry is the current position, so at least two entries are needed to have
        // somewhere to go back to.
        return _readingPositions.size() >= 2;
    }

    /**
     * Return the signal to which users can attach handlers to handle new positions.
     *
     * @return The signal to watch new positions.
     */
    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    /**
     * Returns the signal to which users can attach and listen to when a position has been obtained
     * from the stack.
     *
     * @return The signal to which the application can attach handlers to listen to.
     */
    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    /**
     * Wrapper class that stores the Reading Position of a given article.  This class has to be
     * defined since the reading position of the folio is not the same as the reading position
     * of the article.  The reading position also depends on the layout of the article (horizontal
     * or vertical).
     */
    private class ReadingPosition {
        /**
         * Reading position of the Folio model.
         */
        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;

        /**
         * Reading position of the Article model, DEFAULT_ARTICLE_POSITION if none was recorded.
         */
        public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;
    }
}
