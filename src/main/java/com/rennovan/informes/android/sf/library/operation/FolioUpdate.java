package com.rennovan.informes.android.sf.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;

import java.io.File;
import java.sql.SQLException;

/**
 * Brings an installed folio up to the server's version: each section whose server version is
 * newer than the installed one is updated by a {@link SectionUpdate}, which downloads the changed
 * parts. Once a section is updated, the files of the parts it replaced or dropped are deleted.
 * Updates are not reported to analytics as downloads.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate> {
    private static Dao<FolioUpdate, String> _dao = null;

    public static Dao<FolioUpdate, String> getDao() throws SQLException {
        if(_dao == null){
            _dao = _persistenceManager.createDao(FolioUpdate.class);
        }
        return _dao;
    }

    @Override
    public void postConstruct() {
        // A restored instance (one with an id) is placed in the DAO's object cache under that id.
        if(getId() != null) {
            try {
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(FolioUpdate.class, getId(), this);
            }
            catch(SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE,
                         "The was a problem adding a FolioUpdate to the database cache",
                         e);
            }
        }
        super.postConstruct();
    }

    @Override
    public Dao<FolioUpdate, String> getInternalDao() throws SQLException {
        return FolioUpdate.getDao();
    }

    @Override
    protected boolean shouldDownloadSection(Section section) {
        // A section the server no longer has (version -1) is left as it is.
        return section.getInstalledVersion() < section.getCurrentServerVersion();
    }

    @Override
    protected void downloadSection(Section section) {
        Operation op = _operationFactory.createSectionUpdate(section);
        watchOperation(section);
        try {
            op.start(_executor);
        }
        catch(Operation.DoubleStartException e) {
            // this should never happen since we are never attempting to start the same operation twice
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
        }
    }

    /**
     * Deletes the files and rows of the parts an updated section dropped. A replaced article keeps
     * its directory, which its replacement was extracted into.
     */
    @Override
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation) {
        if(operation.getState() == OperationState.COMPLETED && operation instanceof SectionUpdate) {
            SectionUpdate.SectionBackupInfo backupInfo = ((SectionUpdate)operation).getSectionBackupInfo();
            for(FolioPart<?> orphan : backupInfo.getOrphanedParts()) {
                File root = orphan.getRoot();
                boolean reused = false;
                for(FolioPart<?> newPart : backupInfo.getNewParts()) {
                    reused = reused || (root != null && root.equals(newPart.getRoot()));
                }
                if(root != null && !reused && root.exists()) {
                    _fileUtils.recursiveDelete(root, null);
                }
                try {
                    orphan.unpersist();
                }
                catch(SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove the replaced part [%s]", orphan);
                }
            }
        }
    }

    @Override
    protected void trackStartResume() {
    }

    @Override
    protected void trackComplete() {
    }

    @Override
    protected void trackFailure(Throwable throwable) {
    }

    @Override
    protected void trackCancel() {
    }

    @Override
    protected void trackRecoverableError(Throwable throwable) {
    }

    @Override
    protected void trackPaused() {
    }

    @Override
    protected void trackPausedByAnotherDownload() {
    }
}
