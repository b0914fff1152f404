package com.rennovan.informes.android.sf.library.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.distribution.EntitlementVerificationResponse;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.instantviewing.ContentProviderLocationReponse;
import com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.library.operation.exceptions.FolioDownloadException;
import com.rennovan.informes.android.sf.library.operation.exceptions.ManifestRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.MetadataRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.NetworkUnavailableException;
import com.rennovan.informes.android.sf.library.operation.exceptions.OperationException;
import com.rennovan.informes.android.sf.library.operation.exceptions.SectionDownloadException;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.utils.AlertUtils;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.NotificationHelper;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * <p>
 * An {@link Operation} that downloads all the Files resident in all Sections
 * of a {@link Folio}.
 * </p>
 */
@ThreadSafe
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements PostConstruct, Persistable
{
   /**
    * Column names for the ORMLite fields below. Changing either one changes the table layout that
    * persisted downloads are read back from.
    */
   public static final String FOLIO = "folioId";
   public static final String SERIALIZED_PERSISTENCE_DATA = "serializedPersistenceData";

   /**
    * Static, so it is shared by every instance. BaseFolioDownload$$StaticInjection sets it, not
    * the per-instance adapter.
    */
   @Inject static
   PersistenceManager _persistenceManager;

   @Inject
   PersistenceUtils _persistenceUtils;
   @Inject
   @GuardedBy("this")
   OperationFactory _operationFactory;
   @Inject
   DownloadManager _downloadManager;
   @Inject
   @GuardedBy("this")
   DistributionService _distributionService;
   @Inject
   NotificationHelper _notificationHelper;
   @Inject
   BitmapFactory _bitmapFactory;
   @Inject
   TrackerService _trackerService;
   @Inject
   BackgroundExecutor _executor;
   @Inject
   NetworkUtils _networkUtils;
   @Inject
   AlertUtils _alertUtils;
   @Inject
   FileUtils _fileUtils;
   @Inject
   InstantViewingUtils _instantViewingUtils;
   @Inject
   SettingsService _settingsService;
   @Inject
   InstantDownloadUtils _instantDownloadUtils;
   @Inject
   FolioPreviewProvider _folioPreviewProvider;

   /**
    * Set the first time either section collection is touched. getAndSet makes the persisted data
    * decode at most once per instance.
    */
   private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);
   /**
    * The {@link Section}s that need to be downloaded
    */
   private final PriorityBlockingQueue<Section> _sectionQueue = new PriorityBlockingQueue<Section>();
   /**
    * The {@link Section}s that are currently being downloaded
    */
   private final Collection<Section> _activeSections = new ArrayBlockingQueue<Section>(NUM_SIMULTANEOUS_SECTION_DOWNLOADS);
   // The Folio being downloaded
   @GuardedBy("this")
   @DatabaseField(columnName = FOLIO, foreign = true)
   private Folio _folio;

   /**
    * After an ORMLite load, _folio may hold only the foreign key. The first _getFolio() call swaps
    * it for the full row; setFolio marks it loaded directly.
    */
   private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

   /**
    * A map of Operations to their last-update Progress
    */
   private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress>();
   /**
    * The {@link Throwable} that caused this FolioDownload to experience an execution error
    */
   @DatabaseField(dataType = DataType.SERIALIZABLE)
   private Throwable _executionException = null;
   /**
    * The lock the queue-processing loop waits on until there is more work
    */
   private final Object _workLock = new Object();
   /**
    * A Lock that serializes database writes of this download
    */
   private final Object _persistenceLock = new Object();
   /**
    * flag to indicate if this folio download has been unpersisted
    */
   private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
   /**
    * flag to indicate if this folio has already been (or doesn't need) predownloaded
    */
   protected boolean _preDownloadComplete = false;
   /**
    * {@link WifiManager.WifiLock} held during Downloads to ensure the device stays on Wi-Fi
    */
   private WifiManager.WifiLock _wifiLock = null;
   /**
    * Locking {@link Object} for exceptions during Download execution
    */
   private final Object _exceptionLock = new Object();

   /**
    * Filled by preDownload during this run. postDownload reads its nonce, so postDownload depends
    * on preDownload having completed in the same instance.
    */
   protected EntitlementVerificationResponse _er;

   /**
    * Base64 text holding the queued and active sections. persist() writes it and
    * loadSerializedPersistenceData() decodes it lazily.
    */
   @DatabaseField(columnName = SERIALIZED_PERSISTENCE_DATA)
   protected String _serializedPersistenceData;

   /**
    * Bounds both the capacity of _activeSections and how far processQueue fills it. With 1,
    * sections download strictly one at a time; raising it also raises the queue capacity.
    */
   private static final int NUM_SIMULTANEOUS_SECTION_DOWNLOADS = 1;

   public BaseFolioDownload()
   {
      super(true);

      _isCancelable = true;
      _isPausable = true;
      _isDeterminate = true;
   }

   @Override
   public void postConstruct()
   {
      super.postConstruct();

      // If the Folio is already Cancelled, we need to remove it and any associated data
      if (getState().equals(OperationState.CANCELLED))
      {
         // The reset and removal of a cancelled download run on the background executor, not
         // inside postConstruct itself.
         _executor.execute(new Runnable()
         {
            @Override
            public void run()
            {
               // reset the folio's download state
               _getFolio().reset(_key);
               try
               {
                  // complete as cancelled so this download gets removed from the database
                  triggerCompletion(true);
               }
               catch (OperationException e)
               {
                  DpsLog.e(DpsLogCategory.OPERATIONS, e);
               }
            }
         });
      }
   }

   /**
    * <p>
    * Setter for the Folio of this FolioDownload
    * </p>
    *
    * @param folio The {@link Folio} that is to be downloaded.
    */
   public void setFolio(final Folio folio)
   {
      _folio = folio;
      // Marking the folio as loaded stops _getFolio() from re-querying and overwriting a folio
      // that was set directly.
      _haveLoadedFolio.set(true);
      setOwner(folio);
   }

   @Override
   // checkstyle:off NoSynchronization
   public FolioDownloadProgress getProgress()
   // checkstyle:on
   {
      // Under _progressLock, two callers cannot both see null and build the progress twice.
      synchronized (_progressLock)
      {
         // Build the progress lazily the first time it's requested
         if (super.getProgress() == null)
         {
            // Rebuilt from installed and active sections, so a restored download starts from its
            // real byte count.
            resetProgress();
         }

         return super.getProgress();
      }
   }

   @Override
   // checkstyle:off IllegalCatch NPathComplexity
   public void doWork() throws Throwable
   // checkstyle:on
   {
      try
      {
         // We need to know when a download is in progress
         _downloadManager.monitor(this);

         // Every run starts with failures treated as non-terminal. triggerCompletion reads this
         // flag to decide whether a failed download stays in the database.
         synchronized (_isFailureTerminalLock)
         {
            _isFailureTerminal = false;
         }

         boolean haveToFetchInstantManifest;
         // Limits the instant-viewing manifest request to one attempt per doWork call.
         boolean haveMadeInstantManifestAttempt = false;

         // Check that we're online. Failing this check throws an exception.
         if (!_networkUtils.isOnline())
         {
            throw new NetworkUnavailableException();
         }

         if (_getFolio() == null)
         {
            throw new IllegalStateException("setFolio was never called for FolioDownload");
         }

         // ensure compatibility with the folio. if the folio is somehow out of sync then this must be checked.
         if (!_getFolio().isCompatible())
         {
            throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED, "Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() + ") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
         }

         // The Wi-Fi lock is taken only after the checks above pass. The finally block releases it
         // on every exit, including exceptions.
         acquireWifiLock();

         // Writing the row before any work means the download exists in the database even if
         // preDownload never finishes.
         persist();

         checkForInterruption(false);

         // Recorded before any section arrives, so the installed version is the server version now
         // being fetched.
         _getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());

         final long beginTime = System.currentTimeMillis();

         // Load up our Section Download Queue, unless we're resuming with previously queued or active Sections
         if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty())
         {
            // Fresh start: every section of the folio is queued. On a resume, sections restored
            // from persisted data are kept as they were.
            _getSectionQueue().addAll(_getFolio().getSections().values());
         }

         // Process the Section Queue
         // checkstyle:off BooleanExpressionComplexity
         while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0)
         {
            //checkstyle:on
            // If preDownload hasn't finished yet we need to keep trying.
            preDownloadIfNecessary();

            // Try fetching the instant-viewing manifest only once, after the pre-download is done
            if (_preDownloadComplete && _settingsService.isInstantViewingTurnedOn() && !haveMadeInstantManifestAttempt)
            {
               // Both flags are set together, so the request is made at most once even when it
               // fails with an IOException below.
               haveToFetchInstantManifest = true;
               haveMadeInstantManifestAttempt = true;
            }
            else
            {
               haveToFetchInstantManifest = false;
            }

            // Fetch the Manifest for the instant-viewable folio if that is necessary.
            if (haveToFetchInstantManifest)
            {
               // Only the first article is used to decide whether the whole folio is
               // instant-viewable.
               final SignalingArrayList<Article> arts = _folio.getArticles();
               if (arts.size() > 0)
               {
                  final Article a = arts.get(0);
                  if (a != null)
                  {
                     final String articleId = a.getServerId();
                     final String version = String.valueOf(a.getCurrentServerVersion());
                     if (articleId != null)
                     {
                        try
                        {
                           // To do this, we first get the Manifest Response and parse it
                           final ContentProviderLocationReponse cplr = _instantViewingUtils.downloadManifest(articleId, version, null);

                           // The manifest response tells whether the Folio is instant-viewable
                           _folio.setInstantViewable(_key, cplr.getInstantViewable());


                        }
                        catch (IOException e)
                        {
                           // A failed manifest request is only logged. The folio keeps its
                           // previous instant-viewable flag and the section download carries on.
                           DpsLog.e(DpsLogCategory.INSTANTVIEWING, "BaseFolioDownload: downloadManifest Response failed %s", e);
                        }
                     }
                  }
               }
            }

            // preDownload was successful, we're all good to process some work
            if (_preDownloadComplete)
            {
               try
               {
                  // A PausedException just ends this pass. The loop then waits and reaches
                  // checkForInterruption.
                  processQueue();
               }
               catch (PausedException e)
               {
                  // Oh well, try again next time
               }
            }

            // Only wait while the pre-download is pending or sections are still active
            synchronized (_workLock)
            {
               // wait to resume until we really have something we want to work on
               if (!_preDownloadComplete || !_getActiveSections().isEmpty())
               {
                  // Woken by doMoreWork() or cancel(). Waiting is skipped once pre-download is
                  // done and no section is active, so the loop condition is checked again right
                  // away.
                  _workLock.wait();
               }
            }

            // If we've been interrupted, we should go ahead and put this in a safe state.
            // This is regardless of whether we're pausing, cancelling, or shutting down.
            checkForInterruption();

            // Runs after every wake-up. A section failure recorded by _doneHandler ends doWork
            // here by pausing and rethrowing.
            checkForFailure();
         }

         // if this is an instant-viewable folio
         if (_folio.isInstantViewable())
         {
            // Do background Download
            backgroundDownloadFolio(_getFolio());
         }

         postDownload();

         // LOG THE TOTAL TIME WE WERE DOWNLOADING, FOR FUTURE REFERENCE
         DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(), System.currentTimeMillis() - beginTime);


      }
      catch (Throwable e)
      {
         handleDownloadException(e);
         // Rethrown after handling, so the caller of doWork still sees the original throwable.
         throw e;
      }
      finally
      {
         releaseWifiLock();
      }

   }

   /**
    * Downloads every article not yet installed, after the sections are done. Failed articles go to
    * a second queue for a bounded retry pass, and progress flows through
    * _backgroundDownloaderHandler.
    */
   protected void backgroundDownloadFolio(Folio folio) throws Throwable
   {
      DpsLog.d(DpsLogCategory.INSTANTVIEWING, "Begin background download for folio %s.", folio.getId());

      if (!folio.getArticles().isEmpty())
      {
         // setupForBackgroundDownload
         final ArrayDeque<Article> failedQueue = new ArrayDeque<Article>();
         final ArrayDeque<Article> workQueue = new ArrayDeque<Article>();

         // first add all articles to the queue
         workQueue.addAll(folio.getArticles());

         // iterate over queue and download each article
         long bytesDownloadedSoFar = 0;

         // Seeds the background progress with the bytes the section phase already counted, so the
         // bar continues instead of restarting at zero.
         _instantDownloadUtils.initBackgroundDownload(getProgress().getBytesDownloaded());

         _instantDownloadUtils.getProgressSignal().add(_backgroundDownloaderHandler);

         try
         {
         Article a = workQueue.poll();
         while (a != null)
         {
            // Lets a pause or cancel stop the loop between articles. The check may throw out of
            // this method.
            checkForInterruption();
            if (!a.isInstalled())
            {
               final boolean success = _instantDownloadUtils.backgroundDownloadArticle(folio, a);

               if (!success)
               {
                  failedQueue.add(a);
               }
               else
               {
                  // The article is marked installed and persisted immediately, so a resumed
                  // download skips it.
                  a.setInstalled(_key, true);
                  a.persist();
               }
            }
            else
            {
               // otherwise just update the progress bar
               bytesDownloadedSoFar += a.getDownloadSize();
               // Already-installed articles only advance the bar. Example: installed articles of 3
               // MB and 5 MB set it to 3 MB, then to 8 MB.
               _instantDownloadUtils.resetProgress(bytesDownloadedSoFar);
            }
            a = workQueue.poll();
         }

         // Retry the failed articles; the number of retries allowed equals the number of initial failures
         int numTimesToTry = failedQueue.size();
         // The retry budget is the number of first-pass failures, shared by all articles. Example:
         // 2 failures allow 2 retry polls in total; if one article fails again, the third poll
         // throws.
         a = failedQueue.poll();
         while (a != null)
         {
            checkForInterruption();
            if (numTimesToTry > 0)
            {
               numTimesToTry--;
            }
            else
            {
               numTimesToTry = failedQueue.size() + 1;
               // Any article still failing after the budget is spent fails the whole folio
               // download.
               throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_ARTICLE_ASSETS_FAILED, "Articles failed to download.");
            }

            DpsLog.d(DpsLogCategory.INSTANTVIEWING, "Retry background download for article %s.", a.getServerId());

            if (!a.isInstalled())
            {
               final boolean success = _instantDownloadUtils.backgroundDownloadArticle(folio, a);

               if (!success)
               {
                  failedQueue.add(a);
               }
               else
               {
                  a.setInstalled(_key, true);
                  a.persist();
               }
            }
            a = failedQueue.poll();
         }

         }
         finally
         {
            // Unregistered so later progress from _instantDownloadUtils no longer changes this
            // download.
            _instantDownloadUtils.getProgressSignal().remove(_backgroundDownloaderHandler);
         }
      }
      DpsLog.d(DpsLogCategory.INSTANTVIEWING, "End background download for folio %s.", folio.getId());
   }

   /**
    * Maps background article progress onto the folio progress. Downloaded, extracted and validated
    * all take the same byte count, because the utility reports only one figure.
    */
   private Signal.Handler<InstantDownloadUtils> _backgroundDownloaderHandler = new Signal.Handler<InstantDownloadUtils>()
   {
      @Override
      public synchronized void onDispatch(final InstantDownloadUtils indutil)
      {
         final FolioDownloadProgress fdp = getProgress();
         final long totalBytes = fdp.getTotalBytes();
         final long folioBytesDownloaded = indutil.getBytesDownloaded();

         DpsLog.d(DpsLogCategory.INSTANTVIEWING, "** backgroundDownloadFolioProgress: updating progress bar, bytesDownloaded = " + Long.toString(folioBytesDownloaded) + " of " + Long.toString(totalBytes));
         final FolioDownloadProgress progressUpdate = fdp.cloneForUpdate(totalBytes, null, folioBytesDownloaded, folioBytesDownloaded, folioBytesDownloaded, FolioDownloadProgress.State.DOWNLOADING);

         // Updates are dropped unless the operation is ACTIVE, so the bar of a paused or cancelled
         // download stops moving.
         if (OperationState.ACTIVE.equals(getState()))
         {
            updateProgress(progressUpdate);
         }
      }
   };

   /**
    * <p>
    * Runs the pre-download steps unless they have already completed.
    * </p>
    *
    * @throws FolioDownloadException
    * @throws MetadataRetrievalFailedException
    * @throws SectionDownloadException
    * @throws InterruptedException
    * @throws IOException
    */
   private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, InterruptedException, IOException
   {
      // Re-run on every loop pass until it completes. A PausedException leaves
      // _preDownloadComplete false, so the next pass tries again.
      if (!_preDownloadComplete)
      {
         try
         {
            preDownload();
         }
         catch (PausedException e)
         {
            // Ignore, this wasn't a fatal error we need to scream about, we just couldn't finish it the first time!
         }
      }
   }

   // checkstyle:off BooleanExpressionComplexity
   private void handleDownloadException(final Throwable e)
   //checkstyle:on
   {
      // Only ViewerExceptions set the state to FAILED and may show a dialog. Any other throwable
      // is only rethrown by doWork.
      if (e instanceof ViewerException)
      {
         setState(OperationState.FAILED);
         final ViewerException viewerE = (ViewerException) e;
         if (viewerE.getUserFacingErrorMessage() != null)
         {
            try
            {
               // If there is a user-facing error message, get the activity for it to be displayed to and show that message in a dialog box
               final Activity activity = MainApplication.getCurrentActivity();

               // The alert is shown only when the current activity is a LibraryActivity that has
               // not disabled native alerts.
               if (activity instanceof LibraryActivity && !((LibraryActivity) activity).shouldDisableNativeAlert())
               {
                  activity.runOnUiThread(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        final String errorMessage = viewerE.getUserFacingErrorMessage();

                        try
                        {
                           final AlertDialog.Builder alertBuilder = _alertUtils.createAlertBuilder();

                           if (alertBuilder != null)
                           {

                              alertBuilder.setMessage(errorMessage);
                              alertBuilder.setNegativeButton(R.string.ok, null);
                              final AlertDialog alert = alertBuilder.create();

                              // Show the alert
                              final Activity currActivity = MainApplication.getCurrentActivity();

                              // The activity is read again on the UI thread because it may have
                              // changed since the Runnable was posted.
                              if (currActivity instanceof LibraryActivity)
                              {
                                 alert.show();
                              }
                           }
                        }
                        catch (Throwable e)
                        {
                           // Ignore the failure to post error, it'd be unbecoming to post when errors on error occur
                        }
                     }
                  });
               }
            }
            catch (Throwable e2)
            {
               // Ignore the failure to post error, it'd be unbecoming to post when errors on error occur
            }
         }
      }
   }

   @Override
   public boolean cancel()
   {
      final boolean retVal;

      // Child section operations are cancelled only when this operation really moved to cancelled.
      if (super.cancel())
      {
         // We're cancelling! Interrupt child-downloads
         for (final Section s : _getActiveSections())
         {
            final Operation<?> o = s.getCurrentStateChangingOperation();

            if (o != null)
            {
               o.cancel();
            }
         }

         synchronized (_workLock)
         {
            // notifyAll wakes the doWork loop, so it reaches checkForInterruption instead of
            // waiting for a section to finish.
            _workLock.notifyAll();
         }

         trackCancel();
         retVal = true;
      }
      else
      {
         retVal = false;
      }

      return retVal;
   }

   @Override
   public boolean suspend()
   {
      final boolean retVal;

      // Unlike pause and cancel, suspend neither wakes the work loop nor persists.
      if (super.suspend())
      {
         // suspend all current section downloads
         for (final Section s : _getActiveSections())
         {
            final Operation<?> o = s.getCurrentStateChangingOperation();

            if (o != null)
            {
               o.suspend();
            }
         }

         retVal = true;
      }
      else
      {
         retVal = false;
      }

      return retVal;
   }

   @Override
   public boolean pause()
   {
      boolean retVal = false;

      // When checkForFailure calls pause(), the exception is already set. That pause is tracked
      // there as a recoverable error, not as a user pause.
      if (_executionException == null)
      {
         trackPaused();
      }

      if (super.pause())
      {
         DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());

         // We're pausing! Interrupt child-downloads
         for (final Section s : _getActiveSections())
         {
            final Operation<?> o = s.getCurrentStateChangingOperation();

            if (o != null)
            {
               o.pause();
            }
         }

         // Saves the queue state at pause time, so a later resume finds the same queued and active
         // sections.
         persistIfStarted();

         retVal = true;
      }

      return retVal;
   }

   @Override
   public boolean resume()
   {
      boolean retVal = false;

      // Setting this to false ensures that when the folio is resumed, if it is quota exceeded, it will re-verify if real quota is exceeded.
      _preDownloadComplete = false;
      // Setting this to null ensures that when the folio is resumed, if it as an exception, we reset the exception
      _executionException = null;

      // The two fields above are cleared before super.resume(). The restarted loop then re-runs
      // the quota, entitlement and space checks, and checkForFailure does not rethrow the old
      // error.
      if (super.resume())
      {
         DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());

         // The bar shows QUOTA_PENDING until preDownload reaches its QUOTA step.
         updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));

         persistIfStarted();

         // Wakes a doWork loop that is blocked in _workLock.wait().
         doMoreWork();

         retVal = true;
      }

      return retVal;
   }

   /**
    * <p>
    * Adds a section to the download queue if it belongs to the folio and should be downloaded.
    * </p>
    *
    * @param section The Section we're adding
    */
   public boolean addSection(final Section section)
   {
      boolean retVal = false;

      // Sections of another folio, and sections rejected by shouldDownloadSection, are ignored and
      // return false.
      if (_getFolio().getSections().values().contains(section) && shouldDownloadSection(section))
      {
         // Adding to the queue during a sort of the queue would be bad (array error)
         synchronized (_getSectionQueue())
         {
            // PriorityBlockingQueue accepts duplicates and add returns true. Adding a section that
            // is already queued therefore queues it again and adds its size again.
            if (_getSectionQueue().add(section))
            {
               // Make sure we adjust folio size accounting for the newly-added section
               updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + section.getDownloadSize());

               persistIfStarted();

               retVal = true;
            }
         }
      }

      return retVal;
   }

   /**
    * <p>
    * Removes a section from the folio queue.
    * </p>
    *
    * @param section -- The {@link Section} to remove from the queue.
    */
   public boolean removeSection(final Section section)
   {
      boolean retVal = false;

      if (_getFolio().getSections().values().contains(section))
      {
         // Removing from the queue during a sort could also be bad (side effects included array error)
         synchronized (_getSectionQueue())
         {
            retVal = _getSectionQueue().remove(section);

            // Make sure we adjust folio size accounting for the removed section
            if (retVal)
            {
               updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() - section.getDownloadSize());
            }

            persistIfStarted();
         }
      }

      return retVal;
   }

   @Override
   public void persist() throws SQLException
   {
      // Once unpersist() has run, nothing is written again, so a late persist cannot recreate the
      // deleted row.
      if (!_unpersisted.get())
      {
         DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", getId(), _folio);

         // Order matters: index 0 is the queue and index 1 the active sections.
         // loadSerializedPersistenceData reads them back in the same order.
         final ArrayList<Collection<Section>> collectionList = new ArrayList<Collection<Section>>(2);
         collectionList.add(0, _getSectionQueue());
         collectionList.add(1, _getActiveSections());

         try
         {
            _serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(collectionList);
         }
         catch (IOException e)
         {
            // If serialization fails, the previous _serializedPersistenceData is kept and the row
            // is still written.
            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the Section collections for foliodownload [%s]", this);
         }

         synchronized (_persistenceLock)
         {
            // The cast assumes T is the concrete subclass type stored by getInternalDao().
            if (!_unpersisted.get())
            {
               getInternalDao().createOrUpdate((T) this);
            }
         }
      }
   }

   @Override
   public void unpersist() throws SQLException
   {
      // getAndSet makes the delete run only once and blocks every later persist().
      if (!_unpersisted.getAndSet(true))
      {
         synchronized (_persistenceLock)
         {
            getInternalDao().delete((T) this);
         }
      }
   }

   public Folio getFolio()
   {
      return _getFolio();
   }

   protected Folio _getFolio()
   {
      // Runs at most once. On a SQL error, _folio stays as loaded. If the row is gone, queryForId
      // returns null, _folio becomes null and doWork throws IllegalStateException.
      if (!_haveLoadedFolio.getAndSet(true))
      {
         try
         {
            setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
         }
         catch (SQLException e)
         {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
         }
      }

      return _folio;
   }

   /**
    * <p>
    * Called when the FolioDownload is complete. Here we can do whatever pre cleanup
    * necessary with respect to the FolioDownload.
    * </p>
    */
   @Override
   protected void cleanUp()
   {
      try
      {
         // Saved before the reset, so the stored queue reflects the final state.
         persist();
      }
      catch (SQLException e)
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
      }

      // Reset the folio's download state
      _getFolio().reset(_key);
   }

   @Override
   protected void triggerCompletion(final boolean wasCancelled) throws OperationException
   {
      super.triggerCompletion(wasCancelled);

      // If we've completed, we shouldn't be in the database anymore!
      if (wasCancelled || getState() != OperationState.FAILED || isFailureTerminal())
      {
         // The row is deleted when the download was cancelled, succeeded, or failed terminally. A
         // non-terminal failure keeps it so the download can be resumed.
         try
         {
            unpersist();
         }
         catch (SQLException e)
         {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
         }
      }
   }

   /**
    * Each subclass supplies the DAO for its own table. persist and unpersist use it under
    * _persistenceLock.
    */
   public abstract Dao<T, String> getInternalDao() throws SQLException;

   /**
    * Consulted in addSection and again when processQueue takes a section off the queue.
    */
   protected abstract boolean shouldDownloadSection(final Section section);

   /**
    * Every access goes through the loader, so persisted sections are restored before first use.
    */
   protected PriorityBlockingQueue<Section> _getSectionQueue()
   {
      loadSerializedPersistenceData();

      return _sectionQueue;
   }

   protected Collection<Section> _getActiveSections()
   {
      loadSerializedPersistenceData();

      return _activeSections;
   }

   private void loadSerializedPersistenceData()
   {
      // Runs once per instance. A read failure is only logged, and the collections stay empty or
      // partly filled.
      if (!_haveLoadedQueues.getAndSet(true))
      {
         try
         {
            if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0)
            {
               final byte[] b = Base64.decode(_serializedPersistenceData, 0);
               final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));

               final Queryable<Section> sectionQueryable = new Queryable<Section>()
               {
                  @Override
                  public Section queryForId(final String localId) throws SQLException
                  {
                     return Section.getDao().queryForId(localId);
                  }
               };

               // Read in the order persist() wrote them: queue first, then active sections.
               _persistenceUtils.readPersistedObjectCollection(ois, _sectionQueue, sectionQueryable);
               _persistenceUtils.readPersistedObjectCollection(ois, _activeSections, sectionQueryable);

               ois.close();
            }
            // checkstyle:off BooleanExpressionComplexity
         }
         catch (IOException e)
         {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
         }
         catch (SQLException e)
         {// checkstyle:on
            // A failed section lookup is only logged as a warning
            DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
         }
      }
   }

   /*
    * Prevent wifi from disconnecting while downloading
    */

   private void acquireWifiLock()
   {
      final Context context = MainApplication.getAppContext();
      if (context != null)
      {
         final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
         if (wifiManager != null)
         {
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held. The lock tag is
            // the DOWNLOAD category name.
            _wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());
            if (!_wifiLock.isHeld())
            {
               _wifiLock.acquire();
            }
         }
      }
   }

   private void releaseWifiLock()
   {
      // Guards against an exit before the lock was created, or a lock that was never acquired.
      if (_wifiLock != null && _wifiLock.isHeld())
      {
         _wifiLock.release();
      }
   }

   /**
    * <p>
    * Prepares the Folio for download by downloading the Manifest and Metadata for the Folio.
    *
    * Use this to prepare the Folio to begin download. For example, understand whether or not there is enough space to download.
    *
    * @throws FolioDownloadException
    * @throws SectionDownloadException
    * @throws PausedException
    * @throws InterruptedException
    * @throws MetadataRetrievalFailedException
    * @throws IOException
    * </p>
    */
   private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, PausedException, InterruptedException, IOException
   {
      // The steps run in a fixed order, each behind an interruption check: quota, entitlement,
      // format version, storage, free space, manifest, metadata. The format check reads the
      // version that the entitlement descriptor just updated.
      checkForInterruption(true);

      // We've been verified, we just aren't downloading yet
      updateProgressState(FolioDownloadProgress.State.QUOTA);

      if (!_distributionService.verifyDownloadAllowed())
      {
         throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, "It appears that this publisher account has run out of downloads.");
      }

      checkForInterruption(true);

      // Verify that we are allowed to download this Folio
      updateProgressState(FolioDownloadProgress.State.ENTITLEMENT);
      _er = _distributionService.verifyEntitlement(_getFolio());

      if (_er == null)
      {
         throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "The entitlement provided for the " + _getFolio() + " does not appear to be valid");
      }

      _getFolio().updateWith(_key, _er.folioDescriptor);

      // A result below zero means the folio format is older than MINIMUM_PARSEABLE_FORMAT_VERSION.
      if (_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
      {
         throw new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED, "Attempting to downlaod a " + _folio + "which format version (" + _folio.getFormatVersion() + ") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION + ")");
      }

      // Verify that we have sufficient space to download
      // Start by making sure that the SD card is actually writable, here
      final String sdState = Environment.getExternalStorageState();
      // Any state other than MEDIA_MOUNTED stops the download, including a read-only mount.
      if (!sdState.equals(Environment.MEDIA_MOUNTED))
      {
         throw new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "External storage is not present! Cannot download content.");
      }
      else
      {
         final Context context = MainApplication.getAppContext();
         if (context.getExternalFilesDir(null) == null)
         {
            throw new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "External storage appears to be mounted, but Android isn't revealing its location. You should reboot the device.");
         }
      }

      // Determine if the Magazine Root filesystem can hold D.L. bytes
      final StatFs magStats = _fileUtils.createStatFs(_getFolio().getRoot().getParent());

      // Determine if the Magazine Temp filesystem can hold uncompressed bytes
      final StatFs tempStats = _fileUtils.createStatFs(_getFolio().getTempFile(_key).getParent());

      // if the magazine root dir and temp file are on different file systems, we need to check the available drive space of each individually.
      // else (they are on the same volume) both sizes must fit together
      if (magStats.getAvailableBlocks() == tempStats.getAvailableBlocks())
      {
         // If there's not >= size of DL in free Bytes, we don't have the space
         final boolean hasRequiredSpace = ((long) magStats.getAvailableBlocks() * (long) magStats.getBlockSize()) >= (_getFolio().getDownloadSize() + _getFolio().calculateUncompressedSize());

         // Equal available block counts are taken to mean one shared volume, so the download and
         // the uncompressed size must fit together. The long casts keep the product from
         // overflowing int. Example: 25,000 blocks of 4096 bytes is 102,400,000 bytes, enough for
         // 60 MB plus 40 MB.
         if (!hasRequiredSpace)
         {
            throw new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "There is not enough space to download " + _getFolio());
         }
      }
      else
      {
         // check each of them individually
         // If there's not >= size of DL in free Bytes, we don't have the space
         final long tempAvailableBlocks = tempStats.getAvailableBlocks();
         final long tempBlocksize = tempStats.getBlockSize();
         final long tempAvailableStorage = tempAvailableBlocks * tempBlocksize;

         final long magAvailableBlocks = magStats.getAvailableBlocks();
         final long magBlocksize = magStats.getBlockSize();
         final long magAvailableStorage = magAvailableBlocks * magBlocksize;
         // On separate volumes, the temp directory must hold the download and the root must hold
         // the uncompressed size.
         final boolean hasRequiredTempSpace = tempAvailableStorage >= _getFolio().getDownloadSize();
         final boolean hasRequiredPermSpace = magAvailableStorage >= _getFolio().calculateUncompressedSize();


         if (!hasRequiredTempSpace || !hasRequiredPermSpace)
         {
            throw new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "There is not enough space to download " + _getFolio());
         }

      }

      // Update our download progress; sum the queue to determine what we still need to download
      long sectionBytes = 0;
      // Only sections still queued count toward the requested bytes.
      for (final Section s : _getSectionQueue())
      {
         sectionBytes += s.getDownloadSize();
      }
      // The queue sum is passed only when no requested total is recorded yet. Otherwise null is
      // passed for that value.
      updateProgress(getProgress().cloneForUpdate(_getFolio().getDownloadSize(), getProgress().getTotalRequestedBytes() > 0 ? null : sectionBytes, null, null, null, FolioDownloadProgress.State.METADATA));

      checkForInterruption(true);

      // Start tracking when the Folio actually starts downloading.
      trackStartResume();
      // Start or resume is tracked before the manifest request, so a manifest failure is tracked
      // after it.
      retrieveManifest();

      checkForInterruption(true);
      retrieveMetadata();

      try
      {
         // A failed folio save is only logged, and pre-download still completes.
         _getFolio().persist();
      }
      catch (final SQLException e)
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
      }

      // Hook for subclasses to finish the pre-download
      preDownloadExtra();
   }

   // Hook for extra prework before downloading begins
   protected void preDownloadExtra()
   {
      // All the pre-work is done now, set our state correctly.
      // If this is being called, we need to do it to finish pre-download steps
      updateProgressState(FolioDownloadProgress.State.DOWNLOADING);

      // This is the only place _preDownloadComplete becomes true. An override must call super or
      // set it, or doWork keeps re-running preDownload.
      _preDownloadComplete = true;
   }

   /**
    * <p>
    * Retrieve the manifest of the Folio and update the Folio with it
    * </p>
    *
    * @throws ManifestRetrievalFailedException
    */
   private void retrieveManifest() throws ManifestRetrievalFailedException
   {
      // Failures are tracked and rethrown. A null descriptor becomes a
      // ManifestRetrievalFailedException with UNKNOWN_ERROR.
      FolioDescriptor folioDescriptor = null;

      //checkstyle:off
      try
      {//checkstyle:on
         folioDescriptor = _distributionService.retrieveManifest(_folio);
         //checkstyle:off
      }
      catch (ManifestRetrievalFailedException e)
      {//checkstyle:on
         trackFailure(e);
         throw e;
         //checkstyle:off
      }
      catch (IllegalArgumentException e)
      {//checkstyle:on
         trackFailure(e);
         throw e;
      }

      // We really should have the folio descriptor returned at this point
      if (folioDescriptor == null)
      {
         final ManifestRetrievalFailedException e = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);

         trackFailure(e);
         throw e;
      }

      // Update this Folio with the descriptor
      _getFolio().updateWith(_key, folioDescriptor);
   }

   /**
    * <p>
    * Retrieve the metadata of the Folio and update the Folio with it.
    * </p>
    *
    * @throws MetadataRetrievalFailedException
    */
   private void retrieveMetadata() throws MetadataRetrievalFailedException
   {
      // There's nothing super fancy here, only the DistributionService knows how to get the Metadata
      FolioDescriptor folioDescriptor = null;

      //checkstyle:off
      try
      {//checkstyle:on
         // Same contract as retrieveManifest: track, rethrow, and turn a null descriptor into
         // UNKNOWN_ERROR.
         folioDescriptor = _distributionService.retrieveMetadata(_folio);
         //checkstyle:off
      }
      catch (MetadataRetrievalFailedException e)
      {//checkstyle:on
         trackFailure(e);
         throw e;
         //checkstyle:off
      }

      catch (IllegalArgumentException e)
      {//checkstyle:on
         trackFailure(e);
         throw e;
      }

      // We really should have the folio descriptor returned at this point
      if (folioDescriptor == null)
      {
         final MetadataRetrievalFailedException e = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);

         trackFailure(e);
         throw e;
      }

      // Update this Folio with the descriptor. We need this because it should have the Section data we need.
      _getFolio().updateWith(_key, folioDescriptor);
   }

   /**
    * <p>
    * Finished downloading the Sections, phone home to say thanks for the bits.
    * </p>
    *
    * @throws FolioDownloadException
    */
   protected void postDownload() throws FolioDownloadException
   {
      // We've completed download, we've just got to let the server know its all good
      updateProgressState(FolioDownloadProgress.State.NONCE);

      // Uses the nonce from this run's entitlement response. If the service rejects it, the folio
      // is never marked installed or viewable.
      if (!_distributionService.sendDownloadComplete(_getFolio(), _er.downloadCompleteNonce))
      {
         throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
      }

      updateProgressState(FolioDownloadProgress.State.COMPLETED);

      trackComplete();

      // Installed and viewable are set only after the completion was accepted.
      _getFolio().setInstalled(_key, true);

      _getFolio().setViewable(_key, true);
   }

   // checkstyle:off BooleanExpressionComplexity
   // checkstyle:off MultipleStringLiterals
   private void processQueue() throws InterruptedException
   {
      // Bail out early if we've been interrupted
      checkForInterruption(true);

      // Must sync on this so we don't run into weirdness where we pull off the work queue, then add an item and don't do more work!
      synchronized (this)
      {
         if (!_getActiveSections().isEmpty())
         {
            // We have active operations, we need to let them wrangle their own state
            for (final Section s : _getActiveSections())
            {
               final Operation<?> o = s.getCurrentStateChangingOperation();

               // A missing or still-active operation leads to downloadSection. Only an existing,
               // inactive operation is re-watched and resumed.
               if (o == null || o.isActive())
               {
                  downloadSection(s);
               }
               else
               {
                  watchOperation(s);
                  o.resume();
               }
            }
         }

         // While we're not full, finish content
         while (_getActiveSections().size() < NUM_SIMULTANEOUS_SECTION_DOWNLOADS)
         {
            // Sync the queue so we don't get anything funky when getting the head or clearing.
            final Section s;
            // Locked on the queue itself, like addSection and removeSection, so a poll never
            // interleaves with their changes.
            synchronized (_getSectionQueue())
            {
               s = _getSectionQueue().poll();
            }

            if (s != null)
            {
               // A section rejected here has already been polled, so it is dropped rather than
               // re-queued.
               if (shouldDownloadSection(s))
               {
                  // _activeSections is an ArrayBlockingQueue bounded by
                  // NUM_SIMULTANEOUS_SECTION_DOWNLOADS. The while condition keeps this add within
                  // capacity.
                  _getActiveSections().add(s);

                  final Operation<?> o = s.getCurrentStateChangingOperation();
                  if (o != null)
                  {
                     // Pick up the current state reported by the Section.
                     watchOperation(s);
                     o.resume();
                  }
                  else
                  {
                     // If there is no current state-changing Operation, it means that we need to start it anew.
                     downloadSection(s);
                  }
               }
            }
            else
            {
               // Ran out of sections, no point in continuing to do work at this point
               return;
            }
         }

      }

      // Save the updated state of the queue
      try
      {
         // Not reached when the queue ran dry, because the return above skips this save.
         persist();
      }
      catch (SQLException e)
      {
         DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem persisting the queue changes for foliodownload [%s]", this);
      }
   }

   // checkstyle:on BooleanExpressionComplexity
   // checkstyle:on MultipleStringLiterals

   protected abstract void trackStartResume();

   protected abstract void trackRecoverableError(Throwable throwable);

   protected abstract void trackPausedByAnotherDownload();

   protected abstract void trackComplete();

   protected abstract void trackPaused();

   protected abstract void trackCancel();

   protected abstract void trackFailure(Throwable throwable);

   // checkstyle:on

   protected abstract void downloadSection(Section section);

   /**
    * Handlers are added every time a section is watched or re-watched. _doneHandler removes both
    * when the operation finishes.
    */
   protected void watchOperation(final Section section)
   {
      final Operation<?> op = section.getCurrentStateChangingOperation();

      // Only section downloads provide the signals we listen to
      if (op instanceof BaseSectionDownload)
      {
         final BaseSectionDownload dl = (BaseSectionDownload) op;

         // Watch for important updates
         dl.getProgressSignal().add(_progressHandler);
         dl.getWorkDoneSignal().add(_doneHandler);
      }

   }

   // checkstyle:off SuperClassEqualsCheck
   // checkstyle:off RightCurly

   private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
   {
      @Override
      public synchronized void onDispatch(final Operation<BaseSectionDownload.Progress> op)
      {
         // Progress is applied as deltas against each operation's last report, so several sections
         // add up without double counting. Example: a last report of 300 bytes and a new report of
         // 500 adds 200.
         final BaseSectionDownload.Progress p = _operationProgress.get(op);
         final long previousBytesDownloaded = p == null ? 0 : p.getBytesDownloaded();
         final long previousBytesExtracted = p == null ? 0 : p.getBytesExtracted();
         final long previousBytesValidated = p == null ? 0 : p.getBytesValidated();

         // First, get the change in ammount of data
         final long bytesDownloadedDelta = op.getProgress().getBytesDownloaded() - previousBytesDownloaded;
         final long bytesExtractedDelta = op.getProgress().getBytesExtracted() - previousBytesExtracted;
         final long bytesValidatedDelta = op.getProgress().getBytesValidated() - previousBytesValidated;

         //Adjust the bytes downloaded according to update coming in
         final FolioDownloadProgress newProgress = getProgress().cloneForUpdate(null, null, getProgress().getBytesDownloaded() + bytesDownloadedDelta, getProgress().getBytesExtracted() + bytesExtractedDelta, getProgress().getBytesValidated() + bytesValidatedDelta, null);

         // Tie operation to it's last-update progress
         _operationProgress.put(op, op.getProgress());

         // If we're active, we need to post download changes ASAP
         if (OperationState.ACTIVE.equals(getState()))
         {

            // The last report is stored even when the state is not ACTIVE, so the delta skipped
            // here is never applied later.
            updateDownloadProgress(newProgress);
         }

      }
   };

   protected abstract void onSectionDownloadDone(final Operation<BaseSectionDownload.Progress> s);

   // Records a finished section download's failure, re-queues the section if needed and wakes the work loop
   private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
   {
      @Override
      public void onDispatch(final Operation<BaseSectionDownload.Progress> op)
      {
         // We need to acquire the exception lock, because if we don't things will go very bad when checkForFailure() is run
         synchronized (_exceptionLock)
         {
            // Remember the section download's failure so checkForFailure() can act on it
            if (op.getThrowable() != null)
            {
               // Only non-null throwables are stored. A clean finish never clears an earlier
               // error.
               _executionException = op.getThrowable();
            }
         }
         op.getWorkDoneSignal().remove(_doneHandler);
         op.getProgressSignal().remove(_progressHandler);

         // Drop the section from the active ones if it failed terminally or there was no execution exception
         if (op.isFailureTerminal() || _executionException == null)
         {
            // A non-terminal failure leaves the section in _activeSections, so after a resume
            // processQueue resumes or restarts it.
            _getActiveSections().remove(((BaseSectionDownload) op).getSection());
            _operationProgress.remove(op);

            // Re-queue the section so it is downloaded again
            if (_executionException != null)
            {
               // Reached only while an exception is recorded. That exception may come from this
               // section or an earlier one.
               _getSectionQueue().add((Section) op.getOwner());
            }
         }

         onSectionDownloadDone(op);

         // Wakes the loop so it can refill the active slot or reach checkForFailure.
         doMoreWork();
      }
   };

   // checkstyle:on RightCurly

   private void doMoreWork()
   {
      synchronized (_workLock)
      {
         // notify wakes a single waiter. _workLock is private, and only the doWork loop waits on
         // it.
         _workLock.notify();
      }
   }

   private void updateDownloadProgress(final DownloadProgress dp)
   {
      synchronized (_progressLock)
      {
         // Under _progressLock, so copies from dp do not interleave with state or requested-byte
         // updates.
         updateProgress(getProgress().cloneForUpdate(dp.getTotalBytes(), null, dp.getBytesDownloaded(), dp.getBytesExtracted(), dp.getBytesValidated(), null));
      }
   }

   protected void updateProgressState(final FolioDownloadProgress.State newState)
   {
      synchronized (_progressLock)
      {
         updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, newState));
      }

   }

   protected void updateRequestedBytesProgress(final long newRequestedBytes)
   {
      synchronized (_progressLock)
      {
         updateProgress(getProgress().cloneForUpdate(null, newRequestedBytes, null, null, null, null));
      }
   }

   // checkstyle:off ThrowableResultIgnored
   private void checkForFailure() throws Throwable
   //checkstyle:on
   {
      // If we've failed but thought we wouldn't... BAD THREAD, BAD
      if (getState() == OperationState.FAILED)
      {
         // A FAILED state while the loop is still running aborts the run.
         throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");
      }
      synchronized (_exceptionLock)
      {
         if (_executionException != null)
         {
            // A section failed: pause so the download can be retried later
            pause();

            // pause() has already seen the exception and skipped trackPaused, so the error is
            // tracked only as recoverable.
            trackRecoverableError(_executionException);

            // Rethrow the section's exception
            throw _executionException;
         }
      }
   }

   private void resetProgress()
   {
      // Downloaded bytes are rebuilt from the active operations' own progress plus the full size
      // of installed sections. Example: an installed 10 MB section and an active one at 2 MB give
      // 12 MB.
      final FolioDownloadProgress progress = new FolioDownloadProgress(_getFolio().getDownloadSize());
      long totalDownloaded = 0;

      // Setup the active sections
      for (final Section s : _getActiveSections())
      {
         // Restored sections are linked back to this folio before their operations are read.
         s.associateFolio(_getFolio());

         // If we're active then we're probably a Section downloading, it's totally cool.
         if (s.getCurrentStateChangingOperation() instanceof BaseSectionDownload)
         {
            final BaseSectionDownload o = (BaseSectionDownload) s.getCurrentStateChangingOperation();
            final BaseSectionDownload.Progress progressUpdate = o.getProgress();
            // The same progress is seeded into _operationProgress, so the operation's next update
            // adds only new bytes.
            totalDownloaded += progressUpdate.getBytesDownloaded();

            // To enable future updates, we need to store the current progress
            _operationProgress.put(o, progressUpdate);
         }
      }

      // Setup the complete Sections
      for (final Section s : _getFolio().getSections().values())
      {
         if (s.isInstalled())
         {
            totalDownloaded += s.getDownloadSize();
         }
      }

      progress.setBytesDownloaded(totalDownloaded);

      // Set the progress to our new continuance of state
      setProgress(progress);
   }

   /**
    * <p>
    * Saves this FolioDownload back to the database
    * if this download has already started.
    * </p>
    */
   protected void persistIfStarted()
   {
      // Before the operation starts, queue changes are not written here. doWork persists once it
      // begins.
      if (_started.get())
      {
         try
         {
            persist();
         }
         catch (SQLException e)
         {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
         }
      }
   }

   public String getFolioName()
   {
      // Example: title "A", product "p" and issue "i" give "A: p: i".
      return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
   }
}
