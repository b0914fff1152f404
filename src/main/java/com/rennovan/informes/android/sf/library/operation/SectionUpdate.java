/*
 * Tracks an update of an already installed section. When the operation is active, it compares each
 * part's installed and server versions, orphans parts dropped from the server, creates fresh
 * replacement parts for changed ones, queues them for download, and seeds progress with the bytes
 * that need no download. The orphaned and replacement lists are saved: persist writes both into
 * one serialized column, and the private getters lazily read them back after the row is reloaded.
 * The list order, orphaned first and then new, must match between writing and reading.
 */
package com.rennovan.informes.android.sf.library.operation;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.OtherFolioPart;
import com.rennovan.informes.android.sf.model.vo.ArticleInstallationDescriptor;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate> {

    /**
     *************************************  Class Members *************************************
     */

    private static Dao<SectionUpdate, String> _dao = null;
    /**
     * Column name of the serialized lists; the field below uses it as its column.
     */
    public static final String SERIALIZED_PERSISTENCE_UPDATED_PARTS = "serializedUpdatedParts";
    /**
     * Appended straight to a part directory's absolute path, so a root at parts/x is moved to
     * parts/xTEMP_BACKUP, a sibling rather than a child.
     */
    public static final String NONARTICLE_PART_BACKUP_SUFFIX = "TEMP_BACKUP";

    /**
     * Builds the replacement Article or OtherFolioPart from an old part's installation descriptor.
     */
    @Inject FolioFactory _folioFactory;

    /**
     *  SectionBackupInfo
     */
    public static class SectionBackupInfo {
        private ArrayList<FolioPart<?>> _orphanedParts;
        private ArrayList<FolioPart<?>> _newParts;

        /*package*/ SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts) {
            // References are stored as given; getSectionBackupInfo passes the live lists, so the
            // info reflects later changes to this update's lists.
            _orphanedParts = orphanedParts;
            _newParts = newParts;
        }

        public ArrayList<FolioPart<?>> getOrphanedParts() {
            return _orphanedParts;
        }

        public ArrayList<FolioPart<?>> getNewParts() {
            return _newParts;
        }
    }

    /**
     *************************************  Instance Members *************************************
     */
    @DatabaseField(columnName =  SERIALIZED_PERSISTENCE_UPDATED_PARTS) protected String _serializedUpdatedParts;
    /**
     * Set once the serialized column has been read into the two lists; cleared again only after a
     * database failure while reading.
     */
    private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);
    /**
     * Parts removed from the server or replaced by a new part; read through _getOrphanedParts so
     * persisted content is loaded first.
     */
    private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
    private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();


    /**
     *************************************  Class Methods *************************************
     */

    public static Dao<SectionUpdate, String> getDao() throws SQLException {
        // Created on the first call and reused by every later call.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SectionUpdate.class);
        }
        return _dao;
    }


    /**
     *************************************  Instance Methods *************************************
     */

    /**
     * Default constructor required by ORMLite.
     * DO NOT USE UNLESS WRITING PERSISTENCE-MANAGEMENT CODE!
     */
    /*package*/ SectionUpdate () {
        super();
    }

    @Override
    public void postConstruct()
    {
        // A new, unsaved update has no id yet and is not cached; otherwise this instance is put in
        // the DAO's object cache under its id.
        if (getId() != null) {
            try {
                ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
                cache.silentPut(SectionUpdate.class, getId(), this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE,
                                "The was a problem adding a SectionUpdate to the database cache", e);
            }
        }

        super.postConstruct();
    }

    @Override
    public void persist() throws SQLException
    {
        // With both lists empty the column is left untouched, so a previously stored value
        // survives the save.
        if (_getOrphanedParts().size() > 0 || _getNewParts().size() > 0) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", getId(), getSection());

            // serialize orphaned and new folio parts
            ArrayList<ArrayList<FolioPart<?>>> objectCollections = new ArrayList<ArrayList<FolioPart<?>>>(2);
            // Explicit indexes fix the order orphaned then new, which loadSerializedData relies on
            // when it reads the two collections back in sequence.
            objectCollections.add(0, _getOrphanedParts());
            objectCollections.add(1, _getNewParts());

            try {
                // On an IOException the old column value is kept and the row is still saved below.
                _serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence(objectCollections);
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the FolioPart collections for sectionupdate [%s]", this);
            }
        }
        super.persist();
    }

    /**
     * get the back up info of this section, made of the orphaned parts list and the new parts list.
     *
     * @return SectionUpdate persistence info.
     */
    public SectionBackupInfo getSectionBackupInfo(){
        // Calling the getters loads persisted lists first, so a reloaded update reports its saved
        // parts.
        return new SectionBackupInfo(_getOrphanedParts(), _getNewParts());
    }

    @Override
    public Dao<SectionUpdate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected void createQueuesAndProgress() {
        DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s",
                getState().toString());
        // Only an active update rebuilds queues by version comparison; any other state uses the
        // base class's queue setup.
        if (getState() != OperationState.ACTIVE)
        {
            super.createQueuesAndProgress();
        } else {
            long downloadSize = 0;
            long downloadedSize = 0;
            long validatedSize = 0;
            long extractedsize = 0;

            SignalingMap partsMap = getSection().getPartsMap();
            synchronized (_downloadQueue)
            {
                ArrayList<FolioPart<?>> orphanedParts = new ArrayList<FolioPart<?>>();
                ArrayList<FolioPart<?>> newParts = new ArrayList<FolioPart<?>>();
                
                for (FolioPart<?> folioPart : (Collection<FolioPart>) partsMap.values())
                {
                    // A server version of -1 marks a part no longer on the server; it is orphaned
                    // and its size is left out of the total.
                    if (folioPart.getCurrentServerVersion() == -1)
                    {
                        // orphaned
                        orphanedParts.add(folioPart);
                    }
                    else
                    {
                        downloadSize += folioPart.getDownloadSize();
                        // A part needs download when missing or updatable; otherwise its full size
                        // counts as downloaded, validated and extracted. Example: an installed
                        // current part of 100 bytes, an updatable part of 50 and a server-dropped
                        // part give downloadSize 150 and 100 bytes done, so progress starts at two
                        // thirds.
                        if (!folioPart.isInstalled() || folioPart.canUpdate())
                        {
                            // An installed version above -1 means files from an earlier install
                            // exist, so the old part is kept as orphaned and a new part object
                            // takes its place; a part never installed is queued as it is.
                            if (folioPart.getInstalledVersion() > -1)
                            {
                                // replace an installed part with a newly created folio part
                                BaseSectionDownload.Progress._partProgressMap.remove(folioPart);
                                FolioPart newFolioPart = null;
                                ArticleInstallationDescriptor directory = folioPart.createArticleInstallationDescriptor(false);
                                if (folioPart instanceof Article)
                                {
                                    newFolioPart = _folioFactory.createArticle(directory, _getSection().getFolio());
                                }
                                else if (folioPart instanceof OtherFolioPart)
                                {
                                    // The old directory is moved aside before the replacement is
                                    // created, keeping the old files under the backup name.
                                    backupOtherFolioPartDir(folioPart);
                                    newFolioPart = _folioFactory.createOtherFolioPart(directory, _getSection().getFolio());
                                }

                                DpsLog.d(DpsLogCategory.DOWNLOAD, "FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s", folioPart.getLocalStorageId(), newFolioPart.getLocalStorageId());
                                orphanedParts.add(folioPart);
                                newParts.add(newFolioPart);
                            }
                            else
                            {
                                newParts.add(folioPart);
                            }
                        }
                        else
                        {
                            downloadedSize += folioPart.getDownloadSize();
                            validatedSize += folioPart.getDownloadSize();
                            extractedsize += folioPart.getDownloadSize();
                        }
                    }
                }

                // orphan the removed and replaced parts first
                for (FolioPart<?> folioPart : orphanedParts)
                {
                    // Orphaning and saving run before the new parts are associated and queued, and
                    // each part is dropped from the shared progress map so no entry for it remains
                    // there.
                    folioPart.orphan();
                    try {
                        folioPart.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                    BaseSectionDownload.Progress._partProgressMap.remove(folioPart);
                }
                // Appended, not replaced: the getter first loads any persisted list, so entries
                // from a saved earlier run are kept alongside these.
                _getOrphanedParts().addAll(orphanedParts);

                for (FolioPart<?> newPart : newParts) {
                    newPart.associateSection(_getSection(), true);
                    newPart.associateFolio(_getSection().getFolio());

                    // Skipping parts already queued or being downloaded avoids adding the same
                    // part twice.
                    if (_getDownloadQueue().contains(newPart) || _getActiveDownloads().contains(newPart))
                    {
                        // nothing
                    }
                    else
                    {
                        _getDownloadQueue().add(newPart);
                    }

                    try {
                        newPart.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                    BaseSectionDownload.Progress._partProgressMap.remove(newPart);
                }

                _getNewParts().addAll(newParts);

                // Re-sorts the folio's articles by index, taking its binding direction into
                // account, after the new parts were associated.
                Collections.sort(_getSection().getFolio().getArticles(),
                        new Folio.ArticleComparatorByIndex(_getSection().getFolio().isRightBinding()));
            }
            
            // Bytes of parts that need no download are set as already done so the update's
            // progress starts from them.
            BaseSectionDownload.Progress progress = new BaseSectionDownload.Progress(_getSection(), downloadSize);
            progress._bytesDownloaded = downloadedSize;
            progress._bytesValidated = validatedSize;
            progress._bytesExtracted = extractedsize;
            
            updateProgress(progress);
        }
    }

    @Override
    protected void preDownloadSection() {
        try {
            // persist writes the orphaned and new lists before the section's installed version is
            // raised to the server version.
            persist();
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
        } catch (SQLException e) {
            // SQL failures are only logged; if persist threw, the installed version is not raised.
            // Any other Throwable propagates.
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", e.toString());
        } catch (Throwable e) {
            throw e;
        }
    }

    private ArrayList<FolioPart<?>> _getOrphanedParts()
    {
        loadSerializedData();
        return _orphanedParts;
    }

    private ArrayList<FolioPart<?>> _getNewParts()
    {
        loadSerializedData();
        return _newParts;
    }

    /**
     * Loads the serializedUpdatedParts member, if needed, and performs deserialization if the
     * persisted parts collections (_orphanedParts and _newParts) are not initialized
     */
    private void loadSerializedData()
    {
        // getAndSet lets only the first caller load. If the database read fails, the lists are
        // emptied and the flag is cleared, so a later call retries.
        if (!_haveLoadedSerializedData.getAndSet(true))
        {
            try
            {
                synchronized (_orphanedParts) {
                    synchronized (_newParts)
                    {
                        // Deserialization happens only when a stored value exists and both lists
                        // are still empty, so lists filled in memory are never overwritten.
                        if (_serializedUpdatedParts != null && _serializedUpdatedParts.length() > 0 && _orphanedParts.size() == 0 && _newParts.size() == 0)
                        {
                            byte[] data = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);
                            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
                            // Gives the reader FolioPart.queryForId to resolve stored entries into
                            // parts.
                            Queryable<FolioPart<?>> queryable = new Queryable<FolioPart<?>>()
                            {
                                @Override
                                public FolioPart<?> queryForId(String id) throws SQLException {
                                    return FolioPart.queryForId(id);
                                }
                            };
                            // Read in the same order persist wrote them: orphaned first, then new.
                            _persistenceUtils.readPersistedObjectCollection(objectInputStream, _orphanedParts, queryable);
                            _persistenceUtils.readPersistedObjectCollection(objectInputStream, _newParts, queryable);
                            objectInputStream.close();
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                // Read failures are logged, and the partly filled lists are discarded.
                DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectionupdate [%s]", this);
                // Clearing lists and flag lets the next getter call try the whole read again.
                resetSerializedDataLoad();
            }
            catch (IOException e)
            {
                // An IOException is only logged; the flag stays set, so later calls keep the lists
                // as read so far.
                DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to read persisted data for sectionupdate [%s]", this);
            }
        }
    }

    /**
     * Locks the lists in the same order as loadSerializedData, orphaned then new.
     */
    private void resetSerializedDataLoad()
    {
        synchronized (_orphanedParts) {
            synchronized (_newParts) {
                _orphanedParts.clear();
                _newParts.clear();
            }
        }
        _haveLoadedSerializedData.set(false);
    }

    /**
     *  rename an old part directory to a temporary backup directory
     * @param part the part whose directory is backed up
     */
    private void backupOtherFolioPartDir(FolioPart<?> part) {

        if (part instanceof OtherFolioPart) {
            File partDirectory = part.getRoot();
            // A part with no root, or a root that is not a directory, is left as is.
            if (partDirectory != null) {
                try {
                    if (partDirectory.isDirectory()) {
                        File newPartDirectory = new File(partDirectory.getAbsolutePath() + NONARTICLE_PART_BACKUP_SUFFIX);
                        DpsLog.d(DpsLogCategory.DOWNLOAD, "create new directory for non artilce. old filename=%s, new filename=%s", part.getRoot().getAbsolutePath(), newPartDirectory.getAbsolutePath());
                        // On success the part's root is pointed at the backup directory; if
                        // renameTo returns false the root keeps the old path.
                        boolean result = partDirectory.renameTo(newPartDirectory);
                        if (result) {
                            ((OtherFolioPart)part).setRoot(_key, newPartDirectory);
                        }else{
                            DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed", newPartDirectory.getAbsolutePath());
                        }
                    }
                }catch (SecurityException sePtr) {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException", partDirectory.getAbsolutePath());
                } catch (NullPointerException nePtr) {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException", partDirectory.getAbsolutePath());
                }
            }
        }
    }
}
