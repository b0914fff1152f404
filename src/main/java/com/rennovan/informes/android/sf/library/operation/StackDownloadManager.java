package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.signal.Signal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Lets one folio download run at a time: the download that starts last runs, the one it displaces
 * is paused and kept beneath it, and when the running download goes away the one beneath resumes.
 */
public class StackDownloadManager implements DownloadManager {

    private final MainApplication _app;

    /**
     * The downloads being monitored, the running one first.
     */
    private final Deque<BaseFolioDownload<?>> _stack = new ArrayDeque<BaseFolioDownload<?>>();

    public StackDownloadManager(MainApplication app) {
        _app = app;
    }

    @Override
    public void monitor(BaseFolioDownload<?> op) {
        BaseFolioDownload<?> displaced = null;
        synchronized (_stack) {
            if (_stack.peekFirst() == op) {
                return;
            }
            // A download resumed from further down the stack moves to the top
            boolean known = _stack.remove(op);
            displaced = _stack.peekFirst();
            _stack.addFirst(op);
            if (!known) {
                op.getRemovedSignal().add(_removedHandler);
            }
        }

        if (displaced != null && displaced.isActive()) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "Download of %s pauses for the download of %s", displaced.getFolioName(), op.getFolioName());
            displaced.trackPausedByAnotherDownload();
            displaced.pause();
        }
    }

    @Override
    public void informOfArchive(Folio folio) {
        BaseFolioDownload<?> next = null;
        synchronized (_stack) {
            BaseFolioDownload<?> running = _stack.peekFirst();
            for (Iterator<BaseFolioDownload<?>> iterator = _stack.iterator(); iterator.hasNext();) {
                BaseFolioDownload<?> download = iterator.next();
                if (download.getFolio() == folio) {
                    download.getRemovedSignal().remove(_removedHandler);
                    iterator.remove();
                }
            }
            if (running != null && running != _stack.peekFirst()) {
                next = _stack.peekFirst();
            }
        }

        if (next != null && next.isPaused()) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "Download of %s resumes", next.getFolioName());
            next.resume();
        }
    }

    /**
     * A removed download leaves the stack; if it was running, the download beneath it resumes.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _removedHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> op) {
            BaseFolioDownload<?> next = null;
            synchronized (_stack) {
                boolean wasRunning = _stack.peekFirst() == op;
                _stack.remove(op);
                if (wasRunning) {
                    next = _stack.peekFirst();
                }
            }
            op.getRemovedSignal().remove(this);

            if (next != null && next.isPaused()) {
                DpsLog.d(DpsLogCategory.DOWNLOAD, "Download of %s resumes", next.getFolioName());
                next.resume();
            }
        }
    };
}
