/*
 * Downloads a folio by starting a SectionDownload on the background executor for each section not
 * yet installed, while letting the reader push chosen articles ahead. Articles requested before
 * the pre-download step finishes wait in a de-duplicated queue that preDownloadExtra hands to the
 * first active section download; later requests go straight to the matching active
 * SectionDownload. Each watched section download gets a handler for its priority-done signal,
 * which marks the folio viewable and saves it on the executor. The track methods turn start,
 * resume, pause, completion, cancel and error events into analytics calls, mapping exception codes
 * to analytics error types.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.analytics.AnalyticsFolioDownloadErrorType;
import com.rennovan.informes.android.sf.analytics.AnalyticsFolioDownloadPathingState;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.exceptions.FolioDownloadException;
import com.rennovan.informes.android.sf.library.operation.exceptions.ManifestRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.MetadataRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.SectionDownloadException;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;
import com.rennovan.informes.android.sf.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayDeque;

@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload> {
    /**
     * Created on the first getDao call and then reused by every instance.
     */
    private static Dao<FolioDownload, String> _dao = null;

    /**
     * Articles waiting to be prioritized, oldest first; every access synchronizes on the deque
     * itself.
     */
    private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();
    private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void args) {
            // Once the folio is viewable, later dispatches do nothing; the flag is set at once and
            // the database write runs on the executor so the dispatching thread does not wait for
            // it.
            if(!_getFolio().isViewable()) {
                _getFolio().setViewable(_key, true);
                // The folio is captured in a final local so the task saves this exact object; a
                // failed save is only logged.
                final Folio folioToPersist = _getFolio();
                Runnable persistTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            folioToPersist.persist();
                        }
                        catch(SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e,
                                     "Error when trying to persist folio [%s] to database",
                                     folioToPersist);
                        }
                    }
                };
                _executor.execute(persistTask);
            }
        }
    };

    public static Dao<FolioDownload, String> getDao() throws SQLException {
        if(_dao == null){
            _dao = _persistenceManager.createDao(FolioDownload.class);
        }
        return _dao;
    }

    @Override
    public void postConstruct() {
        if(getId() != null) {
            try {
                // A restored download that has an id is put into the DAO's object cache before the
                // superclass setup runs, so the cache holds this instance for that id.
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(FolioDownload.class, getId(), this);
            }
            catch(SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE,
                         "The was a problem adding a FolioDownload to the database cache",
                         e);
            }
        }
        super.postConstruct();
    }

    public boolean prioritizeArticle(Article article) {
        boolean result;

        // Returns false without queueing when the folio is not viewable yet; otherwise the article
        // is always accepted and true is returned.
        if(_getFolio().isViewable()) {
            // The direct path needs the pre-download step done, the article's section among the
            // active ones, and that section's current operation to be an active SectionDownload; a
            // miss on any of these falls through to the queue.
            if(_preDownloadComplete) {
                Section section = article.getSection();
                if(_getActiveSections().contains(section)) {
                    Operation op = section.getCurrentStateChangingOperation();
                    if(op instanceof SectionDownload && op.isActive()) {
                        ((SectionDownload)op).reprioritizeArticle(article);
                        return true;
                    }
                }
            }

            // we don't want duplicates in this list
            synchronized(_pendingPrioritizedArticleQueue) {
                // Removing before adding moves a repeated article to the tail instead of
                // duplicating it: a queue of [A, B] becomes [B, A] when A is prioritized again.
                _pendingPrioritizedArticleQueue.remove(article);
                _pendingPrioritizedArticleQueue.add(article);
            }

            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public Dao<FolioDownload, String> getInternalDao() throws SQLException {
        return FolioDownload.getDao();
    }

    @Override
    protected void preDownloadExtra() {
        updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
        _preDownloadComplete = true;
        // Only the first element of the active-section collection receives the pending articles;
        // the cast expects its current operation to be a SectionDownload, and a null operation
        // just clears the queue.
        if(_getActiveSections().size() > 0) {
            // if there is a section already being downloaded, try to prioritize the pending articles queue for that first
            prioritizePendingArticles((SectionDownload)((Section)_getActiveSections().toArray()[0])
                                                                                     .getCurrentStateChangingOperation());
        }
    }

    @Override
    protected boolean shouldDownloadSection(Section section) {
        return !section.isInstalled();
    }

    @Override
    protected void downloadSection(Section section) {
        Operation op = _operationFactory.createSectionDownload(section);
        // Watching before start registers the priority-done handler on the section's operation
        // before that download can run.
        watchOperation(section);
        try {
            op.start(_executor);
        }
        catch(Operation.DoubleStartException e) {
            // this should never happen since we are never attempting to start the same operation twice
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
        }
    }

    @Override
    protected void watchOperation(Section section) {
        super.watchOperation(section);
        Operation op = section.getCurrentStateChangingOperation();
        if(op instanceof SectionDownload) {
            ((SectionDownload)op).getPriorityDownloadDoneSignal().addOnce(_priorityDownloadDoneSignalHandler);
        }
    }

    @Override
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
        // intentional no-op
    }

    private void prioritizePendingArticles(SectionDownload section) {
        synchronized(_pendingPrioritizedArticleQueue) {
            // The queue is emptied in every case, including a null section, in which case the
            // articles are not reprioritized anywhere.
            if(!_pendingPrioritizedArticleQueue.isEmpty() && section != null) {
                for(Article article : _pendingPrioritizedArticleQueue) {
                    section.reprioritizeArticle(article);
                }
            }

            _pendingPrioritizedArticleQueue.clear();
        }
    }

    @Override
    protected void trackStartResume() {
        // Counts as a fresh start only when no section is active and no bytes have been
        // downloaded: 0 bytes with no active section reports a start, while any downloaded bytes
        // report a resume.
        if(_getActiveSections().isEmpty() && _progress.getBytesDownloaded() == 0) {
            _trackerService.trackFolioDownloadStarted(_getFolio().getId(), _getFolio().getIssueId());
        }
        else {
            _trackerService.trackFolioDownloadResume(_getFolio().getId());
        }
    }

    @Override
    protected void trackComplete() {
        _trackerService.trackFolioDownloadCompleted(_getFolio().getId(), _getFolio().getIssueId());
    }

    @Override
    protected void trackFailure(Throwable throwable) {
        // Both retrieval exceptions map the same way: NETWORK_UNAVAILABLE to a network error,
        // INTERNAL_SERVER_ERROR or PARSE_ERROR to a fulfillment error, and any other code to a
        // viewer error; every other throwable is a viewer error.
        if(throwable instanceof MetadataRetrievalFailedException) {
            ViewerExceptionCode code = ((MetadataRetrievalFailedException)throwable).getErrorCode();
            if(code == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
            }
            else if(code == ViewerExceptionCode.INTERNAL_SERVER_ERROR || code == ViewerExceptionCode.PARSE_ERROR) {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
            }
            else {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
            }
        }
        else if(throwable instanceof ManifestRetrievalFailedException) {
            ViewerExceptionCode code = ((ManifestRetrievalFailedException)throwable).getErrorCode();
            if(code == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
            }
            else if(code == ViewerExceptionCode.INTERNAL_SERVER_ERROR || code == ViewerExceptionCode.PARSE_ERROR) {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
            }
            else {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
            }
        }
        else {
            _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
        }
    }

    @Override
    protected void trackCancel() {
        _trackerService.trackFolioDownloadCancelled(_getFolio());
    }

    @Override
    protected void trackRecoverableError(Throwable throwable) {
        AnalyticsFolioDownloadErrorType analyticsError = null;

        if (throwable instanceof SectionDownloadException) {
            SectionDownloadException sectionDownloadException = (SectionDownloadException) throwable;

            // A filesystem failure and a lack of free space both count as disk errors; unknown and
            // unlisted codes count as viewer errors.
            switch (sectionDownloadException.getErrorCode()) {
                case NETWORK_UNAVAILABLE:
                    analyticsError = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
                    break;
                case UNKNOWN_ERROR:
                    analyticsError = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
                    break;
                case FULFILLMENT_ERROR:
                    analyticsError = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
                    break;
                case SD_FILESYSTEM_ERROR:
                case NO_FREE_DISK_SPACE:
                    analyticsError = AnalyticsFolioDownloadErrorType.DISK_ERROR;
                    break;
                default:
                    analyticsError = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
                    break;
            }
        }
        else if (throwable instanceof FolioDownloadException) {
            FolioDownloadException folioException = (FolioDownloadException) throwable;

            // A folio download exception is tracked only for DOWNLOAD_COMPLETE_NOT_ACCEPTED; any
            // other code returns without an analytics call.
            if (folioException.getErrorCode() != ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED) {
                return;
            }
            analyticsError = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
        }

        // Throwables of any other type, including null, leave analyticsError unset and are
        // reported as viewer errors.
        analyticsError = MoreObjects.firstNonNull(analyticsError, AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
        _trackerService.trackFolioDownloadRecoverableError(getFolio(), analyticsError);
    }

    @Override
    protected void trackPaused() {
        // A user pause and a pause forced by another download send the same call with different
        // pathing states.
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
    }

    @Override
    protected void trackPausedByAnotherDownload() {
        _trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
    }
}
