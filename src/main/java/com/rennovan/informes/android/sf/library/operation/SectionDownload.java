package com.rennovan.informes.android.sf.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.vo.DownloadPriority;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * SectionDownload is the download for a section.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload> implements Persistable, PostConstruct {

    /**
     * Created on the first getDao() call and shared by every SectionDownload after that.
     */
    private static Dao<SectionDownload, String> _dao = null;

    public static Dao<SectionDownload, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SectionDownload.class);
        }
        return _dao;
    }

    private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
    private boolean _shouldNotifyHighPriorityDone = false;

    // indices of reprioritized articles, the most recently reprioritized one last. When not empty,
    // the download queue is reordered so that these articles come first.
    private ArrayList<Integer> _reprioritizedArticleIndexList;

    /**
     * Reorders the source article's position in the download queue.
     * The most recently reprioritized article will be moved above all other recently reprioritized
     * objects
     *
     * @param article the article to add to the top of the list
     * @return true if this method ultimately triggered reprioritization, false if the folio is not
     * viewable or this download queue did not contain the referenced article.
     */
    boolean reprioritizeArticle(Article article) {
        boolean isActivePart = false;
        boolean queueContainedArticle = true;
        Folio sourceFolio = _getSection().getFolio();

        // A folio that is not viewable is never reordered; the queue and the reprioritized list
        // stay untouched.
        if (!sourceFolio.isViewable()) {
            return false;
        }

        final int targetIndex = article.getIndex();

        // Held for the whole search and rebuild, so the queue cannot change between finding the
        // article and draining it.
        synchronized (_getDownloadQueue())
        {
            Iterator<FolioPart<?>> iterator = _getDownloadQueue().iterator();
            FolioPart<?> folioPart;
            while (iterator.hasNext()) {
                folioPart = iterator.next();
                // Only queued articles match, by index. An article already being downloaded or
                // finished is no longer in the queue, so it yields false.
                if (folioPart instanceof Article && ((Article)folioPart).getIndex() == targetIndex) {
                    isActivePart = true;
                    break;
                }
            }

            if (!isActivePart) {
                queueContainedArticle = false;
            } else {
                // move the index to the end of the list, which marks it as the most recently reprioritized
                _reprioritizedArticleIndexList.remove(Integer.valueOf(targetIndex));
                // Removing before adding moves an index to the end instead of adding it twice. For
                // example, [3, 5] with 3 reprioritized becomes [5, 3].
                _reprioritizedArticleIndexList.add(Integer.valueOf(targetIndex));
                // The comparator keeps a reference to the live list, not a copy. The rebuilt queue
                // must replace _downloadQueue because drainTo empties the old one.
                _downloadQueue = reprioritizeArticles(_getDownloadQueue(), new FolioPartComparatorForPrioritizedArticles(_reprioritizedArticleIndexList));
            }

            return queueContainedArticle;
        }
    }

    /**
     * FolioPartComparatorForPrioritizedArticles can be used to sort a list of FolioParts to
     * move indicated Articles to the top of the list. This is accomplished by sorting all
     * FolioParts and reordering them based on their inclusion in the prioritizedArticleList
     * and their position in that list. Note that the prioritized article list is a list of
     * article indices.
     */
    private final class FolioPartComparatorForPrioritizedArticles implements Comparator<FolioPart<?>>
    {
        final ArrayList<Integer> _prioritizedArticleList;

        FolioPartComparatorForPrioritizedArticles(ArrayList<Integer> prioritizedArticleList)
        {
            _prioritizedArticleList = prioritizedArticleList;
        }

        @Override
        public int compare(FolioPart<?> folioPartLhs, FolioPart<?> folioPartRhs)
        {
            int result = -1; // by default, lhs < rhs

            // Only articles can be ranked. A queue that holds any other part makes ordering throw,
            // so use this comparator only on article-only queues.
            if (!(folioPartLhs instanceof Article)) {
                throw new ClassCastException();
            }
            if (!(folioPartRhs instanceof Article)) {
                throw new ClassCastException();
            }

            Article articleLhs = (Article) folioPartLhs;
            Article articleRhs = (Article) folioPartRhs;

            // get index in prioritized-list for lhs/rhs (return -1 if not found in list)
            int prioIndexLhs = _prioritizedArticleList.indexOf(articleLhs.getIndex());
            int prioIndexRhs = _prioritizedArticleList.indexOf(articleRhs.getIndex());

            // determine which FolioPart has higher priority
            if (prioIndexLhs > -1) {
                // When both are listed, the later list position sorts first. With [3, 5], article
                // 5 comes before article 3. When only lhs is listed, the default -1 puts it first.
                if (prioIndexRhs > -1) {
                    if (prioIndexLhs <= prioIndexRhs) {
                        result = 1;
                    }
                }
            }
            else if (prioIndexRhs > -1) {
                // Only rhs is listed, so rhs goes ahead of lhs.
                result = 1;
            }
            else {
                // compare as regular folio parts-- don't give priority w/r/t reprioritized list
                result = articleLhs.compareTo(articleRhs);
            }
            return result;
        }
    }

    /**
     * Comparator that ensures not only that any download_priority.HIGH parts are at the beginning of
     * the queue, but also that the first article is always at the beginning of the queue.
     */
    private final class FolioPartComparatorForFirstArticle implements Comparator<FolioPart<?>> {

        int _firstArticleIndex;

        FolioPartComparatorForFirstArticle(int firstArticleIndex) {
            _firstArticleIndex = firstArticleIndex;
        }

        @Override
        public int compare(FolioPart<?> folioPart, FolioPart<?> folioPart2) {

            DownloadPriority downloadPriority = folioPart.getDownloadPriority();
            DownloadPriority downloadPriority2 = folioPart2.getDownloadPriority();

            // The resulting order is HIGH parts first, then the first article, then everything
            // else by natural order. A first article that is itself HIGH is ranked like any other
            // HIGH part.
            return (folioPart instanceof Article
                    && ((Article)folioPart).getIndex() == _firstArticleIndex
                    && (!folioPart.getDownloadPriority().equals(DownloadPriority.HIGH)))
                    ? ((downloadPriority2.equals(DownloadPriority.HIGH)) ? 1 : -1)
                             : ((folioPart2 instanceof Article
                                && ((Article)folioPart2).getIndex() == _firstArticleIndex
                                && (!folioPart2.getDownloadPriority().equals(DownloadPriority.HIGH)))
                                    ? ((downloadPriority.equals(DownloadPriority.HIGH)) ? -1 : 1)
                                            : folioPart.compareTo(folioPart2));
        }
    }



    /**
     * Dispatches the priority download done signal once no high priority part is left
     * to download.
     */
    @Override
    protected void notifyOthersPartDone()
    {
        // The flag is cleared before dispatching, so the signal fires at most once per download,
        // even if more parts finish afterwards.
        if (_shouldNotifyHighPriorityDone && !hasHighPriorityPart()) {
            _shouldNotifyHighPriorityDone = false;
            _highPriorityDoneSignal.dispatch(null);
        }
    }

    /**
     * Constructor used by ORMLite
     */
    /* package */ SectionDownload() {
        // ORMLite builds instances through this constructor, so the list must exist here rather
        // than in postConstruct.
        _reprioritizedArticleIndexList = new ArrayList<Integer>();
    }

    @Override
    public void postConstruct()
    {
        // Instances without an id are not cached. A cache failure is only logged, and construction
        // continues.
        if (getId() != null) {
            try {
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(SectionDownload.class, getId(), this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a SectionDownload to the database cache", e);
            }
        }
        super.postConstruct();
        // The signal only exists after postConstruct. Before that, getPriorityDownloadDoneSignal
        // returns null.
        _highPriorityDoneSignal = _signalFactory.createSignal();
    }

    public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal()
    {
        return _highPriorityDoneSignal;
    }

    @Override
    public void doWork() throws Throwable
    {
        try {
            // The finally block runs on both success and failure, so reprioritizations never carry
            // over into the next run.
            super.doWork();
        } finally  {
            // clean up for the next download
            _reprioritizedArticleIndexList.clear();
        }
    }

    @Override
    public Dao<SectionDownload, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected void preDownloadSection() {
        try {
            // If persist throws, the installed version is not updated and the queue is not
            // reordered. The SQLException is only logged.
            persist();
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());

            // Locks are taken in the order _activeDownloads then _downloadQueue.
            // hasHighPriorityPart takes _activeDownloads again, which Java allows because the lock
            // is reentrant.
            synchronized (_activeDownloads) {
                synchronized (_downloadQueue) {
                    _downloadQueue = reprioritizeArticles(_getDownloadQueue(), new FolioPartComparatorForFirstArticle(0));
                    // This is computed after the first-article ordering, so the head of the queue
                    // is the highest-priority part.
                    _shouldNotifyHighPriorityDone = hasHighPriorityPart();
                    // Articles reprioritized before the download started are applied on top. This
                    // rebuild replaces the first-article comparator, so unlisted parts fall back
                    // to natural order.
                    if (!_reprioritizedArticleIndexList.isEmpty()) {
                        Comparator<FolioPart<?>> comparator = new FolioPartComparatorForPrioritizedArticles(_reprioritizedArticleIndexList);
                        _downloadQueue = reprioritizeArticles(_getDownloadQueue(), comparator);
                    }
                }
            }

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString());
        } catch (Throwable e) {
            // Any other failure propagates unchanged.
            throw e;
        }
    }

    /**
     * Rebuilds the queue ordered by the given comparator, if it holds more than one part.
     * @param queueToReprioritize the queue to reprioritize
     * @param comparator the ordering of the resulting queue
     * @return a resulting reprioritized queue
     */
    private PriorityBlockingQueue<FolioPart<?>> reprioritizeArticles(PriorityBlockingQueue<FolioPart<?>> queueToReprioritize, Comparator<FolioPart<?>> comparator) {
        PriorityBlockingQueue<FolioPart<?>> downloadQueue;
        // An empty or single-part queue is returned as is and keeps its previous comparator, so
        // parts added later are ordered by that comparator.
        if (queueToReprioritize.size() > 1) {
            downloadQueue = new PriorityBlockingQueue<FolioPart<?>>(queueToReprioritize.size(), comparator);
            queueToReprioritize.drainTo(downloadQueue);
        }
        else {
            downloadQueue = queueToReprioritize;
        }
        return downloadQueue;
    }

    private boolean hasHighPriorityPart() {
        // Active downloads and the queue are both checked in full, since reprioritized articles
        // may sort ahead of HIGH parts and article 0.
        synchronized (_activeDownloads) {
            for (FolioPart<?> folioPart : _getActiveDownloads()) {
                if (isHighPriorityPart(folioPart)) {
                    return true;
                }
            }
        }
        for (FolioPart<?> part : _getDownloadQueue()) {
            if (isHighPriorityPart(part)) {
                return true;
            }
        }
        return false;
    }

    private boolean isHighPriorityPart(FolioPart<?> part) {
        // Article index 0 counts as high priority whatever its download priority.
        return part.getDownloadPriority().equals(DownloadPriority.HIGH) || ((part instanceof Article) && ((Article) part).getIndex() == 0);
    }
}
