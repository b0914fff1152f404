/*
 * Stores a request to archive one folio in an ORMLite table and carries it out as an Operation.
 * doWork saves the record, tells the download manager, resets the folio, and, in content-viewer
 * mode with no authenticated user, also removes the folio from the library model. The record is
 * deleted on completion unless the operation failed non-terminally, and a restored record in the
 * PAUSED state resumes during postConstruct.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.exceptions.OperationException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {
    public static final String FOLIO = "folioId";

    @Inject
    FileUtils _fileUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    AuthenticationProvider _authenticationProvider;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DownloadManager _downloadManager;
    @DatabaseField(foreign = true, columnName = FOLIO)
    private Folio _folio;
    /**
     * False until a Folio is set, so an instance loaded from the table fetches its full folio row
     * on the first _getFolio call.
     */
    private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
    public static Dao<FolioArchive, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(FolioArchive.class);
        }
        return _dao;
    }

    private final Object _persistenceLock = new Object();

    /**
     * Once unpersist sets it, nothing clears it, so this instance is never written back to the
     * table.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    @Inject static PersistenceManager _persistenceManager;
    private static Dao<FolioArchive, String> _dao = null;

    protected FolioArchive() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // an operation restored in the paused state continues where it left off
        if (getState().equals(OperationState.PAUSED)) {
            resume();
        }
    }

    public void setFolio(Folio folio) {
        _folio = folio;
        _haveLoadedFolio.set(true);
        setOwner(folio);
    }

    @Override
    public void persist() throws SQLException {
        // The check outside the lock skips logging and locking after unpersist; the repeat inside
        // the lock stops a save that raced with unpersist from recreating the deleted row.
        if (!_unpersisted.get()) {
            DpsLog.d(DpsLogCategory.DOWNLOAD,
                    "now persisting FolioArchive w/id: %s and folio: %s",
                    getId(),
                    _getFolio());
            synchronized (_persistenceLock) {
                if (!_unpersisted.get()) {
                    getDao().createOrUpdate(this);
                }
            }
        }
    }

    @Override
    public void unpersist() throws SQLException {
        // getAndSet lets only the first call delete the row; later calls, and any later persist,
        // do nothing.
        if (!_unpersisted.getAndSet(true)) {
            synchronized (_persistenceLock) {
                getDao().delete(this);
            }
        }
    }

    protected Folio _getFolio() {
        if (!_haveLoadedFolio.getAndSet(true)) {
            try {
                // setFolio replaces the stored folio, which may carry only its local storage id,
                // with the row read by that id; on SQLException the flag stays set, so no retry
                // happens and the old object is returned.
                setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DOWNLOAD,
                                "Database exception when getting folio, folioId = %s",
                                _folio.getLocalStorageId()
                );
            }
        }
        return _folio;
    }

    @Override
    protected void doWork() throws Throwable {
        // Saving first keeps the request in the table while the work runs; triggerCompletion
        // removes it afterwards.
        persist();
        _downloadManager.informOfArchive(_folio);
        _folio.reset(_key);

        if (_settingsService.isAdobeContentViewer() && !_authenticationProvider.isAuthenticated()) {
            List<Folio> folios = new ArrayList<Folio>();
            folios.add(_folio);
            _libraryModel.removeFolios(_key, folios);
            _folio.unpersist();
            _libraryModel.persist();
        }
    }

    @Override
    protected void triggerCompletion(boolean success) throws OperationException {
        super.triggerCompletion(success);

        // The record is kept only when the state is FAILED and the failure is not terminal; a
        // success, any non-FAILED state or a terminal failure deletes it.
        if (success || (getState() != OperationState.FAILED) || isFailureTerminal()) {
            try {
                unpersist();
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    @Override
    protected OperationState setState(OperationState state) {
        return super.setState(state);
    }
}
