/*
 * Downloads the parts of one section as part-download operations, at most two at a time, and marks
 * the section installed only when the queue drains with no failures. doWork builds the queue and a
 * starting progress, then loops: it starts parts up to the limit and waits on _workLock until a
 * part's removed handler sets _partDone, or until pause, cancel or suspend wakes it. Part progress
 * signals fill a static per-part map, and updateSectionProgress builds a fresh Progress from the
 * run's starting snapshot plus the map entries of this run's parts. Pause, resume, cancel and
 * suspend are passed to the active parts' current operations, and the database row is dropped on
 * completion unless a non-terminal failure keeps it.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.exceptions.OperationException;
import com.rennovan.informes.android.sf.library.operation.exceptions.SectionDownloadException;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the parts of one {@link Section}, a {@link PartDownload} for each, and marks the
 * section installed once every part is. Parts that fail do not stop the others; their failures are
 * thrown together as a {@link SectionDownloadException}. Pause, resume, cancel and suspend are
 * passed on to the part downloads under way.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable, PostConstruct {

    /**
     * Column name of the foreign key to the section, used by the _section field's mapping.
     */
    public static final String SECTION = "sectionId";

    /**
     * Parts downloaded at the same time.
     */
    private static final int NUM_SIMULTANEOUS_PART_DOWNLOADS = 2;

    @Inject static PersistenceManager _persistenceManager;

    @Inject PersistenceUtils _persistenceUtils;
    @Inject OperationFactory _operationFactory;

    /**
     * Byte counts of one section's download. Instances are not changed once published, so the
     * folio download can take differences between two of them.
     */
    public static class Progress {
        /**
         * The last progress of every part download, kept across section operations.
         */
        static final Map<FolioPart<?>, DownloadProgress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, DownloadProgress>();

        /**
         * The counts are package-private so the methods of this class can fill them in before the
         * object is handed to updateProgress; they are not set again after that.
         */
        private final Section _section;
        private final long _totalBytes;
        long _bytesDownloaded = 0;
        long _bytesValidated = 0;
        long _bytesExtracted = 0;

        public Progress(Section section, long totalBytes) {
            _section = section;
            _totalBytes = totalBytes;
        }

        public long getTotalBytes() {
            return _totalBytes;
        }

        public long getBytesDownloaded() {
            return _bytesDownloaded;
        }

        public long getBytesValidated() {
            return _bytesValidated;
        }

        public long getBytesExtracted() {
            return _bytesExtracted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Progress)) {
                return false;
            }
            Progress other = (Progress) o;
            // Sections compare by identity, not by equals.
            return _section == other._section && _totalBytes == other._totalBytes && _bytesDownloaded == other._bytesDownloaded
                    && _bytesValidated == other._bytesValidated && _bytesExtracted == other._bytesExtracted;
        }

        @Override
        public int hashCode() {
            // Uses only the downloaded and total counts, which equal objects share, so it agrees
            // with equals. Example: downloaded 5 and total 10 give 5 + 31 * 10 = 315.
            return (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32)) + 31 * (int) (_totalBytes ^ (_totalBytes >>> 32));
        }
    }

    @DatabaseField(columnName = SECTION, foreign = true)
    private Section _section;

    /**
     * After an ORMLite load, _section may hold only the foreign key; _getSection() loads the row.
     */
    private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

    /**
     * The parts still to download. Subclasses may replace the queue (to reorder it) while holding
     * its lock.
     */
    protected volatile PriorityBlockingQueue<FolioPart<?>> _downloadQueue = new PriorityBlockingQueue<FolioPart<?>>();

    /**
     * The parts being downloaded.
     */
    protected final Collection<FolioPart<?>> _activeDownloads = new ArrayList<FolioPart<?>>();

    /**
     * The parts taken on by the current run, whose progress adds to the progress the run began with.
     */
    private final Set<FolioPart<?>> _partsOfThisRun = new HashSet<FolioPart<?>>();
    private Progress _startProgress;
    private final List<Throwable> _failures = new ArrayList<Throwable>();

    /**
     * Set when a part download ends; the work loop waits on this lock for it.
     */
    private final Object _workLock = new Object();
    private boolean _partDone = false;

    private final Object _persistenceLock = new Object();
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    protected BaseSectionDownload() {
        super(true);

        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
        // A failed section stays the section's operation, so resuming its folio download resumes it
        _isFailureTerminal = false;
    }

    public Section getSection() {
        return _getSection();
    }

    /**
     * Setting the flag here stops _getSection from querying again, and it also makes the section
     * the operation's owner.
     */
    public void setSection(Section section) {
        _section = section;
        _haveLoadedSection.set(true);
        setOwner(section);
    }

    protected Section _getSection() {
        // getAndSet lets only the first caller run the query. If the query throws, the flag stays
        // set, so there is no retry and the key-only section is returned.
        if (!_haveLoadedSection.getAndSet(true)) {
            try {
                setSection(Section.getDao().queryForId(_section.getLocalStorageId()));
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
            }
        }
        return _section;
    }

    protected PriorityBlockingQueue<FolioPart<?>> _getDownloadQueue() {
        return _downloadQueue;
    }

    protected Collection<FolioPart<?>> _getActiveDownloads() {
        return _activeDownloads;
    }

    @Override
    public Progress getProgress() {
        // Builds the queue and progress on the first read. Holding _progressLock means two first
        // readers do not both build them.
        synchronized (_progressLock) {
            if (super.getProgress() == null) {
                createQueuesAndProgress();
            }
            return super.getProgress();
        }
    }

    /**
     * Queues every part of the section that is not installed and not already queued or under way,
     * and sets the progress from the installed parts.
     */
    protected void createQueuesAndProgress() {
        // The total counts every part, while the starting counts include only installed parts.
        // Example: parts of 100, 200 and 300 bytes with the first installed give a total of 600,
        // and downloaded, validated and extracted of 100 each. The other two parts are queued.
        long downloadSize = 0;
        long installedSize = 0;

        // Locks _activeDownloads before _downloadQueue, the same order doWork uses. The contains
        // checks keep a part from being queued twice when this runs again, or while the part is
        // still under way.
        synchronized (_activeDownloads) {
            synchronized (_downloadQueue) {
                for (FolioPart<?> part : _getSection().getPartsMap().values()) {
                    downloadSize += part.getDownloadSize();
                    if (part.isInstalled()) {
                        installedSize += part.getDownloadSize();
                    }
                    else if (!_getDownloadQueue().contains(part) && !_getActiveDownloads().contains(part)) {
                        _getDownloadQueue().add(part);
                    }
                }
            }
        }

        Progress progress = new Progress(_getSection(), downloadSize);
        progress._bytesDownloaded = installedSize;
        progress._bytesValidated = installedSize;
        progress._bytesExtracted = installedSize;
        updateProgress(progress);
    }

    /**
     * Runs once the queue is built, before the first part download starts.
     */
    protected void preDownloadSection() {
    }

    /**
     * Runs each time a part download completes.
     */
    protected void notifyOthersPartDone() {
    }

    /**
     * persist and unpersist write this object through this DAO, cast to the row type T.
     */
    public abstract Dao<T, String> getInternalDao() throws SQLException;

    @Override
    public void doWork() throws Throwable {
        // Clears the failures and parts of an earlier run, so a resumed run can succeed even
        // though the earlier run failed.
        synchronized (_workLock) {
            _failures.clear();
            _partsOfThisRun.clear();
        }
        createQueuesAndProgress();
        // Snapshot of the installed bytes at the start of the run. Every later progress adds this
        // run's part bytes to it, so bytes are not counted twice.
        _startProgress = getProgress();
        preDownloadSection();

        while (true) {
            checkForInterruption();

            synchronized (_activeDownloads) {
                // Parts still under way from before a pause go on by themselves; new ones start here
                while (_activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS) {
                    FolioPart<?> part;
                    synchronized (_getDownloadQueue()) {
                        part = _getDownloadQueue().poll();
                    }
                    if (part == null) {
                        break;
                    }
                    _activeDownloads.add(part);
                    startPartDownload(part);
                }
                // The queue is empty and no part is running, so the section's work is over.
                if (_activeDownloads.isEmpty()) {
                    break;
                }
            }

            synchronized (_workLock) {
                // The while guards against spurious wakeups. It ends when a part has ended or the
                // state is cancelled, suspended or paused. Resetting _partDone makes the next wait
                // block until another part ends.
                while (!_partDone && !isInterrupted()) {
                    _workLock.wait();
                }
                _partDone = false;
            }
        }

        synchronized (_workLock) {
            // Failures are thrown only after every started part has ended. A failed section is not
            // marked installed.
            if (!_failures.isEmpty()) {
                throw new SectionDownloadException("Parts of section " + _getSection().getId() + " failed to download", new ArrayList<Throwable>(_failures));
            }
        }

        _getSection().setInstalled(_key, true);
        _getSection().persist();
    }

    private boolean isInterrupted() {
        OperationState state = getState();
        return state == OperationState.CANCELLED || state == OperationState.SUSPENDED || state == OperationState.PAUSED;
    }

    private void startPartDownload(FolioPart<?> part) throws DoubleStartException {
        // Reuses a PartDownload already on the part, for example one left paused, and resumes it
        // instead of creating a second. Otherwise it creates a new one and starts it.
        Operation<?> current = part.getCurrentStateChangingOperation();
        PartDownload partDownload = current instanceof PartDownload ? (PartDownload) current : _operationFactory.createPartDownload(part);
        synchronized (_workLock) {
            _partsOfThisRun.add(part);
        }
        // The handlers are added before the start or resume, so the first progress or the removal
        // is not missed.
        partDownload.getProgressSignal().add(_partProgressHandler);
        partDownload.getRemovedSignal().add(_partRemovedHandler);
        if (current == partDownload) {
            partDownload.resume();
        }
        else {
            partDownload.start(_executor);
        }
    }

    private final Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> op) {
            // Keyed by the part that owns the operation. The map is static, so the last progress
            // stays known to a later section operation.
            Progress._partProgressMap.put((FolioPart<?>) op.getOwner(), op.getProgress());
            updateSectionProgress();
        }
    };

    /**
     * A part download has ended: installed, failed or cancelled.
     */
    private final Signal.Handler<Operation<PartDownload.Progress>> _partRemovedHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> op) {
            // Detaches both handlers so the ended operation no longer feeds this section.
            op.getProgressSignal().remove(_partProgressHandler);
            op.getRemovedSignal().remove(this);

            FolioPart<?> part = (FolioPart<?>) op.getOwner();
            synchronized (_activeDownloads) {
                _activeDownloads.remove(part);
            }
            // A completed part keeps its final bytes in the sum. Any other end removes the part
            // from the map and from this run's parts, so its partial bytes drop out. It also
            // records a failure, either the operation's throwable or one naming its state, and a
            // cancelled part counts too.
            if (op.getState() == OperationState.COMPLETED) {
                Progress._partProgressMap.put(part, op.getProgress());
            }
            else {
                Progress._partProgressMap.remove(part);
                synchronized (_workLock) {
                    _partsOfThisRun.remove(part);
                    if (op.getThrowable() != null) {
                        _failures.add(op.getThrowable());
                    }
                    else {
                        _failures.add(new IllegalStateException("Part download ended in state " + op.getState()));
                    }
                }
            }
            updateSectionProgress();
            if (op.getState() == OperationState.COMPLETED) {
                notifyOthersPartDone();
            }

            // Set and notified last, after the active set and failures are updated, so the woken
            // loop sees those changes.
            synchronized (_workLock) {
                _partDone = true;
                _workLock.notifyAll();
            }
        }
    };

    private void updateSectionProgress() {
        synchronized (_progressLock) {
            // Example: a start of 100 of 600 bytes, with this run's parts at 50 and 120
            // downloaded, gives 270 downloaded. Locks _progressLock and then _workLock.
            Progress progress = new Progress(_getSection(), _startProgress.getTotalBytes());
            progress._bytesDownloaded = _startProgress.getBytesDownloaded();
            progress._bytesValidated = _startProgress.getBytesValidated();
            progress._bytesExtracted = _startProgress.getBytesExtracted();
            synchronized (_workLock) {
                for (FolioPart<?> part : _partsOfThisRun) {
                    DownloadProgress partProgress = Progress._partProgressMap.get(part);
                    if (partProgress != null) {
                        progress._bytesDownloaded += partProgress.getBytesDownloaded();
                        progress._bytesValidated += partProgress.getBytesValidated();
                        progress._bytesExtracted += partProgress.getBytesExtracted();
                    }
                }
            }
            updateProgress(progress);
        }
    }

    @Override
    public boolean pause() {
        // Passed on only if the base pause succeeded. Waking the loop makes it leave its wait.
        boolean result = super.pause();
        if (result) {
            for (FolioPart<?> part : activeParts()) {
                Operation<?> op = part.getCurrentStateChangingOperation();
                if (op != null) {
                    op.pause();
                }
            }
            wakeWorkLoop();
        }
        return result;
    }

    @Override
    public boolean resume() {
        // Resumes only the part operations that are paused. The loop is not woken here.
        boolean result = super.resume();
        if (result) {
            for (FolioPart<?> part : activeParts()) {
                Operation<?> op = part.getCurrentStateChangingOperation();
                if (op != null && op.isPaused()) {
                    op.resume();
                }
            }
        }
        return result;
    }

    @Override
    public boolean cancel() {
        boolean result = super.cancel();
        if (result) {
            for (FolioPart<?> part : activeParts()) {
                Operation<?> op = part.getCurrentStateChangingOperation();
                if (op != null) {
                    op.cancel();
                }
            }
            wakeWorkLoop();
        }
        return result;
    }

    @Override
    public boolean suspend() {
        // Passed on and woken whatever the base result is.
        boolean result = super.suspend();
        for (FolioPart<?> part : activeParts()) {
            Operation<?> op = part.getCurrentStateChangingOperation();
            if (op != null) {
                op.suspend();
            }
        }
        wakeWorkLoop();
        return result;
    }

    private List<FolioPart<?>> activeParts() {
        synchronized (_activeDownloads) {
            // A copy, so the calls on the part operations run outside the lock, while the removed
            // handler may still take parts out of _activeDownloads.
            return new ArrayList<FolioPart<?>>(_activeDownloads);
        }
    }

    private void wakeWorkLoop() {
        synchronized (_workLock) {
            _workLock.notifyAll();
        }
    }

    @Override
    public void persist() throws SQLException {
        synchronized (_persistenceLock) {
            // Once the row is deleted, later persist calls write nothing, so the row is not
            // created again.
            if (!_unpersisted.get()) {
                getInternalDao().createOrUpdate((T) this);
            }
        }
    }

    @Override
    public void unpersist() throws SQLException {
        // getAndSet makes the delete run only once, even if several threads call it.
        if (!_unpersisted.getAndSet(true)) {
            synchronized (_persistenceLock) {
                getInternalDao().delete((T) this);
            }
        }
    }

    @Override
    protected void triggerCompletion(boolean force) throws OperationException {
        super.triggerCompletion(force);

        // A failure that is not terminal keeps the row, so the section download can be resumed
        if (force || getState() != OperationState.FAILED || isFailureTerminal()) {
            try {
                unpersist();
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }
}
