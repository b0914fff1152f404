/*
 * Maps each preview descriptor to the first record matching its folio id, orientation, width and
 * height, and treats that record as usable only while its version equals the folio's current
 * server version and its file exists. Record checks and deletions hold the cache's lock, while
 * bitmap decoding runs outside it so large reads do not block writers. cachePreview writes the PNG
 * before saving the record, and the startup sweep takes the same lock, so a file being written is
 * not swept as unrecorded. trimCache deletes records, with their files, for folios not in the keep
 * list.
 */
package com.rennovan.informes.android.sf.library.preview;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews as image files in one directory, with a database record for each that names the
 * folio, orientation, size and folio version it shows. A record whose version is no longer the
 * folio's current server version, or whose file is gone, is dropped when it is next read. Files
 * that no record names (left by an interrupted write) are deleted in the background when the cache
 * is made.
 */
public class DiskPreviewCache implements PreviewCache {

	/**
	 * Reads and writes the preview records. The table is made on first use.
	 */
	public static class RecordManager {

		private final ApplicationOpenHelper _helper;
		private Dao<FolioPreviewRecord, Integer> _dao = null;

		public RecordManager(ApplicationOpenHelper helper) {
			_helper = helper;
		}

		/**
		 * Synchronized so concurrent first calls create the table and DAO once; the table is
		 * created before the DAO that reads it.
		 */
		private synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
			if (_dao == null) {
				ConnectionSource connectionSource = _helper.getConnectionSource();
				TableUtils.createTableIfNotExists(connectionSource, FolioPreviewRecord.class);
				_dao = DaoManager.createDao(connectionSource, FolioPreviewRecord.class);
			}
			return _dao;
		}

		/**
		 * @return the one record for the descriptor's folio, orientation and size, or null
		 */
		FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put(FolioPreviewRecord.FOLIO_ID_COLUMN_NAME, descriptor.folio.getId());
			values.put(FolioPreviewRecord.ORIENTATION_COLUMN_NAME, descriptor.orientation);
			values.put(FolioPreviewRecord.WIDTH_COLUMN_NAME, descriptor.dimensions.width);
			values.put(FolioPreviewRecord.HEIGHT_COLUMN_NAME, descriptor.dimensions.height);
			// Matches on all four columns at once; if several rows match, the first returned is
			// used.
			List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
			return records.isEmpty() ? null : records.get(0);
		}

		List<FolioPreviewRecord> getRecords() throws SQLException {
			return getDao().queryForAll();
		}

		void saveRecord(FolioPreviewRecord record) throws SQLException {
			// Inserts a new record or updates an existing one by its id, so a refreshed preview
			// keeps its row.
			getDao().createOrUpdate(record);
		}

		void deleteRecord(FolioPreviewRecord record) throws SQLException {
			getDao().delete(record);
		}
	}

	private final File _directory;
	private final RecordManager _recordManager;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final BitmapFactory _bitmapFactory;

	public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils,
	                        StreamFactory streamFactory, BitmapFactory bitmapFactory, BackgroundExecutor executor) {
		_directory = directory;
		_recordManager = recordManager;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_bitmapFactory = bitmapFactory;

		// The sweep runs on the executor, so construction does not wait for the directory listing.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				deleteUnrecordedFiles();
			}
		});
	}

	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws SQLException {
		FolioPreviewRecord record;
		// Lookup and staleness check happen under the lock; the record is then used for decoding
		// without it.
		synchronized (this) {
			record = _recordManager.getRecord(descriptor);
			if (record == null) {
				return null;
			}
			// A stale or fileless record is removed here, so the next cachePreview makes a new
			// record and file.
			if (!isCurrent(record, descriptor)) {
				deleteRecordAndFile(record);
				return null;
			}
		}
		try {
			// An IllegalArgumentException from decoding is taken as an unreadable file, and both
			// file and record are dropped.
			return _bitmapFactory.decodeFile(record.cachedImageFile.getAbsolutePath());
		} catch (IllegalArgumentException e) {
			DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] [%s] Unreadable preview file, dropped.", descriptor);
			synchronized (this) {
				deleteRecordAndFile(record);
			}
			return null;
		}
	}

	@Override
	public synchronized boolean hasPreview(PreviewDescriptor descriptor) {
		try {
			FolioPreviewRecord record = _recordManager.getRecord(descriptor);
			// Unlike getPreview, a stale record is only reported as missing, not deleted; a
			// database error also reports false.
			return record != null && isCurrent(record, descriptor);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] [%s] Unable to read the preview record.", descriptor);
			return false;
		}
	}

	/**
	 * A preview already on disk for the folio's current version is not written again. An older one
	 * is overwritten in place, keeping its record and file.
	 */
	@Override
	public synchronized void cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor)
			throws SQLException, IOException {
		FolioPreviewRecord record = _recordManager.getRecord(descriptor);
		if (record != null && isCurrent(record, descriptor)) {
			return;
		}
		// A new record is filled from the descriptor; an existing stale one keeps its id and,
		// below, its file.
		if (record == null) {
			record = new FolioPreviewRecord();
			record.folioId = descriptor.folio.getId();
			record.orientation = descriptor.orientation;
			record.width = descriptor.dimensions.width;
			record.height = descriptor.dimensions.height;
		}
		if (record.cachedImageFile == null) {
			// A new uniquely named preview*.png file in the cache directory, created under the
			// lock so the sweep always sees it together with its record.
			record.cachedImageFile = _fileUtils.createTempFile("preview", ".png", _directory);
		}

		OutputStream outputStream = _streamFactory.createFileOutputStream(record.cachedImageFile, false);
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			refCountedBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} finally {
			outputStream.close();
		}
		// The record is saved only after the image is written; if writing throws, a new file is
		// left without a record and the next startup sweep deletes it.
		record.version = descriptor.version;
		_recordManager.saveRecord(record);
		DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Disk Cache] [%s] Cached in %s.", descriptor, record.cachedImageFile);
	}

	@Override
	public void trimCache(List<Folio> foliosToKeep) throws InterruptedException {
		Set<String> folioIds = new HashSet<String>();
		// The ids are copied while holding the list's monitor, then used without it.
		synchronized (foliosToKeep) {
			for (Folio folio : foliosToKeep) {
				folioIds.add(folio.getId());
			}
		}
		try {
			for (FolioPreviewRecord record : _recordManager.getRecords()) {
				// Checked between records, clearing the interrupt flag and aborting the trim with
				// the deletions made so far kept.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (!folioIds.contains(record.folioId)) {
					// The lock is taken per deletion rather than for the whole scan, so reads and
					// writes can interleave with a long trim.
					synchronized (this) {
						deleteRecordAndFile(record);
					}
				}
			}
		} catch (SQLException e) {
			// A database error ends the trim and is only logged.
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] Unable to trim the cache.");
		}
	}

	private static boolean isCurrent(FolioPreviewRecord record, PreviewDescriptor descriptor) {
		return record.version == descriptor.folio.getCurrentServerVersion() &&
				record.cachedImageFile != null && record.cachedImageFile.exists();
	}

	private void deleteRecordAndFile(FolioPreviewRecord record) {
		if (record.cachedImageFile != null) {
			// The result of the file delete is ignored; a missing file fails isCurrent later
			// anyway.
			record.cachedImageFile.delete();
		}
		try {
			_recordManager.deleteRecord(record);
		} catch (SQLException e) {
			// If the row cannot be deleted, it remains with no file and is dropped again when next
			// read.
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] Unable to delete the record of %s.", record.cachedImageFile);
		}
	}

	private synchronized void deleteUnrecordedFiles() {
		File[] files = _directory.listFiles();
		// listFiles gives null when the directory is missing or cannot be read, and then nothing
		// is swept.
		if (files == null) {
			return;
		}
		try {
			Set<File> recordedFiles = new HashSet<File>();
			for (FolioPreviewRecord record : _recordManager.getRecords()) {
				// Files are matched by File equality, that is by path, against the files the
				// records name.
				recordedFiles.add(record.cachedImageFile);
			}
			for (File file : files) {
				if (!recordedFiles.contains(file)) {
					// Deleted recursively, so stray subdirectories in the cache directory are
					// removed too.
					_fileUtils.recursiveDelete(file, null);
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] Unable to read the preview records.");
		}
	}
}
