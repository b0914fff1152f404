package com.rennovan.informes.android.sf.model;

import com.j256.ormlite.field.DatabaseField;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.ArticleInstallationDescriptor;
import com.rennovan.informes.android.sf.model.vo.DownloadPriority;
import com.rennovan.informes.android.sf.utils.KeyValidator;
import com.rennovan.informes.android.sf.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloadable part of a folio: an {@link Article} or an {@link OtherFolioPart}. It belongs to
 * a section of the folio. Parts are ordered by download priority, high first.
 */
public abstract class FolioPart<T> extends ContentImpl<T> implements Comparable<FolioPart<?>> {
	public static final String ID = "id";
	public static final String FOLIO_ID = "folioId";
	public static final String SECTION = "section";
	public static final String DOWNLOAD_SIZE = "downloadSize";
	public static final String UNCOMPRESSED_SIZE = "uncompressedSize";
	public static final String MD5 = "md5";
	public static final String DOWNLOAD_PRIORITY = "downloadPriority";
	public static final String SERVER_ID = "serverId";

	@DatabaseField(columnName = ID)
	protected String _id;
	/**
	 * The local storage id of the folio.
	 */
	@DatabaseField(columnName = FOLIO_ID)
	protected String _folioId;
	/**
	 * The id (name) of the section.
	 */
	@DatabaseField(columnName = SECTION)
	protected String _sectionName;
	@DatabaseField(columnName = DOWNLOAD_SIZE)
	protected long _downloadSize = 0;
	@DatabaseField(columnName = UNCOMPRESSED_SIZE)
	protected long _uncompressedSize = 0;
	@DatabaseField(columnName = MD5)
	protected String _md5;
	@DatabaseField(columnName = DOWNLOAD_PRIORITY)
	protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;

	/**
	 * The id the server knows the part by; it comes with the folio's metadata and is not stored.
	 */
	protected String _serverId;
	private Folio _folio;
	private Section _section;

	/**
	 * A part accepts the keys its section or its folio accepts.
	 */
	private final KeyValidator _parentKeyValidator = new KeyValidator() {
		@Override
		public boolean validateKey(ModificationKey key) {
			Section section = getSection();
			if (section != null && section.validateKey(key)) {
				return true;
			}
			Folio folio = getFolio();
			return folio != null && folio.validateKey(key);
		}
	};

	/**
	 * Looks a part up by local storage id among the articles, then among the other parts.
	 *
	 * @return the part, or null if there is none
	 */
	public static FolioPart<?> queryForId(String localStorageId) throws SQLException {
		FolioPart<?> part = Article.getDao().queryForId(localStorageId);
		if (part == null) {
			part = OtherFolioPart.getDao().queryForId(localStorageId);
		}
		return part;
	}

	@Override
	protected KeyValidator getParentKeyValidator() {
		return _parentKeyValidator;
	}

	void setId(String id) {
		_id = id;
	}

	@Override
	public String getId() {
		return _id;
	}

	public synchronized String getServerId() {
		return _serverId;
	}

	@Override
	public synchronized long getDownloadSize() {
		return _downloadSize;
	}

	public synchronized long getUncompressedSize() {
		return _uncompressedSize;
	}

	public synchronized DownloadPriority getDownloadPriority() {
		return _downloadPriority;
	}

	/**
	 * True when the installed copy is older than the server's.
	 */
	public synchronized boolean canUpdate() {
		return _isInstalled && _installedVersion < _currentServerVersion;
	}

	public synchronized void setRoot(ModificationKey key, File root) {
		checkKey(key);
		_root = updateProperty(null, LOCAL_ROOT, _root, root);
	}

	/**
	 * The folio the part belongs to; a part read on its own finds it through the stored folio id.
	 */
	public Folio getFolio() {
		if (_folio == null && _folioId != null) {
			try {
				_folio = Folio.getDao().queryForId(_folioId);
			}
			catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the folio of part [%s]", this);
			}
		}
		return _folio;
	}

	public Section getSection() {
		if (_section == null) {
			Folio folio = getFolio();
			if (folio != null) {
				_section = folio.getSections().get(_sectionName);
			}
		}
		return _section;
	}

	/**
	 * Links the part to its folio and adds it to the folio's parts (and articles).
	 */
	public void associateFolio(Folio folio) {
		_folio = folio;
		_folioId = folio.getLocalStorageId();
		folio.addPart(this);
	}

	/**
	 * Links the part to its section, and adds it to the section's parts when asked to.
	 */
	public void associateSection(Section section, boolean addToSection) {
		_section = section;
		_sectionName = section.getId();
		if (addToSection) {
			section.addPart(this);
		}
	}

	/**
	 * Removes the part from its section and its folio.
	 */
	public void orphan() {
		Section section = getSection();
		if (section != null) {
			section.removePart(this);
		}
		Folio folio = getFolio();
		if (folio != null) {
			folio.removePart(this);
		}
	}

	/**
	 * Copies the values the descriptor holds; null values leave the part as it is. The id and the
	 * section stay as they are.
	 *
	 * @return true if anything changed
	 */
	public boolean updateWith(ModificationKey key, ArticleDescriptor descriptor) {
		checkKey(key);
		return applyDescriptor(descriptor);
	}

	boolean applyDescriptor(ArticleDescriptor descriptor) {
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			updateFields(changes, descriptor);
		}
		return dispatchChanges(changes);
	}

	protected void updateFields(List<PropertyChange<T>> changes, ArticleDescriptor descriptor) {
		_serverId = updateProperty(changes, SERVER_ID, _serverId, descriptor.serverId);
		_currentServerVersion = updateProperty(changes, CURRENT_SERVER_VERSION, _currentServerVersion, descriptor.serverVersion);
		_downloadSize = updateProperty(changes, DOWNLOAD_SIZE, _downloadSize, descriptor.downloadSize);
		_uncompressedSize = updateProperty(changes, UNCOMPRESSED_SIZE, _uncompressedSize, descriptor.uncompressedSize);
		_md5 = updateProperty(changes, MD5, _md5, descriptor.md5);
		_downloadPriority = updateProperty(changes, DOWNLOAD_PRIORITY, _downloadPriority, descriptor.downloadPriority);
		_root = updateProperty(changes, LOCAL_ROOT, _root, descriptor.root);
	}

	/**
	 * Describes the part, for a new part made from it. With the local state the descriptor also
	 * holds where and whether the part is installed.
	 */
	public synchronized ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeLocalState) {
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		descriptor.id = _id;
		descriptor.serverId = _serverId;
		descriptor.serverVersion = _currentServerVersion;
		descriptor.downloadSize = _downloadSize;
		descriptor.uncompressedSize = _uncompressedSize;
		descriptor.md5 = _md5;
		descriptor.section = _sectionName;
		descriptor.downloadPriority = _downloadPriority;
		if (includeLocalState) {
			descriptor.isInstalled = _isInstalled;
			descriptor.installedVersion = _installedVersion;
			descriptor.localStorageId = _localStorageId;
			descriptor.root = _root;
		}
		return descriptor;
	}

	/**
	 * High download priority first.
	 */
	@Override
	public int compareTo(FolioPart<?> another) {
		return another.getDownloadPriority().compareTo(getDownloadPriority());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _id + ", " + _localStorageId + "]";
	}
}
