/*
 * Shows one article's kicker, title, author and description in a folio view, along with the status
 * of that article's download. When the parent reports the view as the focused article, a
 * two-second delay starts. After it, the view attaches to the article's part download, or waits
 * for one through the article's change signal. It also resumes a paused or failed folio download
 * and moves this article to the front. Signal handlers post their text and visibility changes back
 * to the view. removeContent detaches every handler once focus moves away.
 */
package com.rennovan.informes.android.sf.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.widget.ProgressBar;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownloadProgress;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.operation.PartDownload;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

public class ArticleInfoView extends LinearLayout
{
    private Article _article;
    /**
     * Localized status texts, read from resources in each constructor before injection runs.
     */
    final String WAITING_TO_DOWNLOAD;
    final String INITIALIZE_DOWNLOAD;
    private final DpsLogCategory LOG_CAT = DpsLogCategory.FOLIO_VIEW;
    /**
     * Milliseconds the article must stay focused before _dwellingRunnable runs; a focus change
     * within that time cancels it through removeContent.
     */
    private static final long DWELL_TIMEOUT = 2000;
    private TextView _downloadState;
    private ProgressBar _progressBar;
    /**
     * Highest percent shown so far, so the bar never moves backwards; the starting value of 0 also
     * triggers the first swap from status text to bar.
     */
    private int _downloadPercent = 0;

    /**
     * Set by ArticleInfoView$$InjectAdapter when bootstrapInjection runs at the end of each
     * constructor.
     */
    @Inject
    BackgroundExecutor _executor;

    public ArticleInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        WAITING_TO_DOWNLOAD = getResources().getString(R.string.waiting_to_download);
        INITIALIZE_DOWNLOAD = getResources().getString(R.string.initialize_download);
        bootstrapInjection(context);
    }

    public ArticleInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        WAITING_TO_DOWNLOAD = getResources().getString(R.string.waiting_to_download);
        INITIALIZE_DOWNLOAD = getResources().getString(R.string.initialize_download);
        bootstrapInjection(context);
    }

    /**
     * Asks the application's object graph to inject this view; the cast throws ClassCastException
     * if the application context is not a MainApplication.
     */
    private void bootstrapInjection(Context context)
    {
        MainApplication app = (MainApplication)context.getApplicationContext();
        app.getApplicationGraph().inject(this);
    }

    /**
     * Call only after inflation, because initContentView finds the child views by id and reads
     * every text field of the article.
     */
    public void setArticle(Article article)
    {
        _article = article;
        initContentView();
    }

    @SuppressWarnings("unchecked")
    private void initContentView()
    {
        // Cached because the handlers and runnables below update these two views long after
        // binding.
        _downloadState = (TextView) findViewById(R.id.article_download_state);
        _progressBar = (ProgressBar) findViewById(R.id.article_download_progress);

        ((TextView)findViewById(R.id.kicker)).setText(_article.getKicker());
        ((TextView)findViewById(R.id.title)).setText(_article.getTitle());
        ((TextView)findViewById(R.id.author)).setText(_article.getAuthor());
        ((TextView)findViewById(R.id.description)).setText(_article.getDescription());

        // If a part download is already running, subscribe and replay its current state and
        // progress at once, so the view shows it without waiting for the next event.
        Operation currentStateChangingOperation = _article.getCurrentStateChangingOperation();
        if (currentStateChangingOperation instanceof PartDownload)
        {
            addSignalHandlers((PartDownload) currentStateChangingOperation);
            _articleDownloadStateChangeHandler.onDispatch((PartDownload) currentStateChangingOperation);
            _articleDownloadProgressHandler.onDispatch((PartDownload) currentStateChangingOperation);
        }

        DpsLog.d(LOG_CAT, "==============================================");
        DpsLog.d(LOG_CAT, "| article: %s", _article);
        DpsLog.d(LOG_CAT, "| kicker: %s", _article.getKicker());
        DpsLog.d(LOG_CAT, "| title: %s", _article.getTitle());
        DpsLog.d(LOG_CAT, "| author: %s", _article.getAuthor());
        DpsLog.d(LOG_CAT, "| desc: %s", _article.getDescription());
        DpsLog.d(LOG_CAT, "==============================================");
    }

    /**
     * Runs once the article has stayed focused for DWELL_TIMEOUT. It first subscribes to article
     * changes, so that a part download created later is picked up by _articleChangeHandler.
     */
    Runnable _dwellingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _article.getChangedSignal().add(_articleChangeHandler);

            // If the part download has not started yet, show the waiting state until it does
            Operation currentStateChangingOperation = _article.getCurrentStateChangingOperation();
            if (currentStateChangingOperation instanceof PartDownload)
            {
                // The download already exists, so the change subscription just added is dropped
                // again and the download handlers take over.
                _article.getChangedSignal().remove(_articleChangeHandler);
                PartDownload partDownload = (PartDownload) currentStateChangingOperation;
                addSignalHandlers(partDownload);
                _articleDownloadStateChangeHandler.onDispatch(partDownload);
            }
            else
            {
                // No part download yet: show the waiting text until _articleChangeHandler replaces
                // it with the initializing text.
                _downloadState.setText(WAITING_TO_DOWNLOAD);
                _downloadState.setVisibility(View.VISIBLE);
            }

            // A folio download is expected to be in progress while this view is alive
            Folio folio = _article.getFolio();
            // A paused or failed folio download is resumed, then asked to fetch this article
            // first, so lingering on an article pulls it ahead of the others.
            Operation folioOperation = folio.getCurrentStateChangingOperation();
            if (folioOperation instanceof FolioDownload)
            {
                FolioDownload folioDownload = (FolioDownload) folioOperation;
                folioDownload.getWorkDoneSignal().add(_folioDownloadDoneHandler);
                if (folioDownload.getState() == OperationState.PAUSED ||
                    folioDownload.getState() == OperationState.FAILED) {
                      folioDownload.resume();
                }
                folioDownload.prioritizeArticle(_article);
            }
            else
            {
                DpsLog.e(LOG_CAT, "folio download cannot be null unless ArticleInfoView is alive.");
            }
        }
    };

    /**
     * Called when the view loses focus. It cancels a pending dwell and drops the article change
     * handler, the folio failure handler and the three part download handlers, reversing what the
     * focus and dwell paths attached.
     */
    public void removeContent()
    {
        removeCallbacks(_dwellingRunnable);
        _article.getChangedSignal().remove(_articleChangeHandler);
        Folio folio = _article.getFolio();
        // With a null folio, folioOperation is null and the instanceof test below fails, so
        // nothing is removed from a folio download.
        Operation folioOperation = folio == null ? null : folio.getCurrentStateChangingOperation();
        if (folioOperation instanceof BaseFolioDownload)
        {
            ((BaseFolioDownload) folioOperation).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
        }
        Operation currentStateChangingOperation = _article.getCurrentStateChangingOperation();
        if (currentStateChangingOperation instanceof PartDownload)
        {
            removeSignalHandlers((PartDownload) currentStateChangingOperation);
        }
    }

    /**
     * Distance 0 marks the focused article: it schedules the dwell and attaches to any running
     * part download at once, so progress shows immediately. Any other distance, for example 1 for
     * a neighbour, tears everything down through removeContent.
     */
    public void setDistanceFromFocusArticle(int distance)
    {
        if(distance == 0)
        {
            // Delayed, so that swiping quickly past an article neither resumes nor reprioritizes
            // the folio download.
            postDelayed(_dwellingRunnable, DWELL_TIMEOUT);

            Operation currentStateChangingOperation = _article.getCurrentStateChangingOperation();
            if (currentStateChangingOperation instanceof PartDownload)
            {
                addSignalHandlers((PartDownload) currentStateChangingOperation);
            }
        }
        else {
            removeContent();
        }
    }

    /**
     * Shows a folio download failure on this view only when it carries a ViewerException whose
     * user-facing message is not null; every other state and failure is ignored.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>(){

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation)
        {
            if (operation.getState() == OperationState.FAILED)
            {
                Throwable throwable = operation.getThrowable();
                if (throwable instanceof ViewerException)
                {
                    ViewerException viewerException = (ViewerException) throwable;
                    final String message = viewerException.getUserFacingErrorMessage();
                    if(message != null)
                    {
                        // Posted so that the TextView is changed on the view's UI thread,
                        // whichever thread dispatches the signal.
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _downloadState.setText(message);
                                _downloadState.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Converts byte counts into a whole percent and moves the bar forward only when that percent
     * rises above _downloadPercent.
     */
    private Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> operation)
        {
            PartDownload.Progress progress = operation.getProgress();
            // Multiplying before dividing keeps integer precision: 300 of 1200 bytes gives 300 *
            // 100 / 1200 = 25.
            int percentProgress = (int) (progress.getBytesDownloaded() * 100 / progress.getTotalBytes());
            if (percentProgress > _downloadPercent)
            {
                // hide download state and show progress once
                if((_downloadPercent == 0) ||
                        (_downloadState.getVisibility() == View.VISIBLE))
                {
                    // Swap the status text for the bar on the first increase, or whenever a status
                    // or error text is still showing.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _downloadState.setVisibility(View.INVISIBLE);
                            _progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
                _progressBar.setProgress(percentProgress);
                // Store the new high mark, so later events must go beyond it; an event repeating
                // 25 does nothing.
                _downloadPercent = percentProgress;
                DpsLog.d(LOG_CAT, "article (%s) download progress is %d", _article, percentProgress);
            }
        }
    };

    /**
     * Logs every state change of the part download. On FAILED with a ViewerException, it shows the
     * exception's user-facing message in place of the status text.
     */
    private final Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadStateChangeHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> operation)
        {
            DpsLog.d(LOG_CAT, "article (%s) download state is %s", _article, operation.getState().toString() );
            if(operation.getState() == OperationState.FAILED)
            {
                Throwable throwable = operation.getThrowable();
                if (throwable instanceof ViewerException)
                {
                    ViewerException viewerException = (ViewerException) throwable;
                    final String errorMsg = viewerException.getUserFacingErrorMessage();
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _downloadState.setText(errorMsg);
                            _downloadState.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs when the part download signals its removal. It detaches the three part handlers and,
     * with the article done, also stops listening for folio download failures.
     */
    private Signal.Handler<Operation<PartDownload.Progress>> _articleDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> operation)
        {
            // This handler is added only to a PartDownload's removed signal, in addSignalHandlers,
            // which is why the cast is made.
            PartDownload partDown = (PartDownload)operation;
            removeSignalHandlers(partDown);

            DpsLog.d(LOG_CAT, "article (%s) download is done", _article);
            Folio folio = _article.getFolio();
            if(folio != null) // just in case
            {
                Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
                if(currentStateChangingOperation instanceof BaseFolioDownload)
                {
                    ((BaseFolioDownload)currentStateChangingOperation).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
                }
            }
        }
    };

    /**
     * The three handlers are attached as a set; removeSignalHandlers must detach exactly the same
     * three.
     */
    private void addSignalHandlers(PartDownload partDownload)
    {
        partDownload.getStateChangeSignal().add(_articleDownloadStateChangeHandler);
        partDownload.getProgressSignal().add( _articleDownloadProgressHandler);
        partDownload.getRemovedSignal().add(_articleDownloadDoneHandler);
    }

    private void removeSignalHandlers(PartDownload partDownload)
    {
        partDownload.getStateChangeSignal().remove(_articleDownloadStateChangeHandler);
        partDownload.getProgressSignal().remove(_articleDownloadProgressHandler);
        partDownload.getRemovedSignal().remove(_articleDownloadDoneHandler);
    }

    /**
     * Waits for the article's currentStateChangingOperation to become a PartDownload. On the first
     * such change it attaches the download handlers, shows the initializing text and unsubscribes
     * itself. Other properties and other operation types are ignored.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {

        @Override
        public void onDispatch(List<PropertyChange<Article>> changes)
        {
            for (PropertyChange<Article> propertyChange : changes)
            {
                String propName = propertyChange.getPropertyName();
                // Matched as a literal, so the string must equal the property name that Article
                // reports in its changes.
                if (propName.equals("currentStateChangingOperation"))
                {
                    Object newValue = propertyChange.getNewValue();
                    if (newValue instanceof PartDownload)
                    {
                        addSignalHandlers((PartDownload) newValue);
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _downloadState.setText(INITIALIZE_DOWNLOAD);
                                _downloadState.setVisibility(View.VISIBLE);
                            }
                        });

                        // no need for it anymore, Operation is created
                        _article.getChangedSignal().remove(_articleChangeHandler);
                        DpsLog.d(LOG_CAT, "article (%s) download operation is initiated.", _article);
                    }
                }
            }
        }
    };
}
