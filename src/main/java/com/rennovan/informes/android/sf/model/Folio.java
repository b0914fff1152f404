/*
 * Models one folio as a stored row that mirrors what the distribution service describes. Service
 * data arrives as a FolioDescriptor through updateWith, which checks the modification key, copies
 * the scalar fields under the folio's lock, then merges sections and parts, gives unlisted ones
 * server version -1, reorders the articles and dispatches the collected changes as one list.
 * Sections, parts and articles live in three signalling collections that loadSerializedSections
 * fills lazily from a serialized list of section storage ids; every collection accessor calls it
 * first. persist and unpersist store or delete the sections before the folio's own row, and reset
 * deletes the downloaded files and marks everything uninstalled.
 */
package com.rennovan.informes.android.sf.model;

import android.util.Base64;

import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.PersistenceUtils;
import com.rennovan.informes.android.sf.library.operation.Queryable;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.model.vo.SectionDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.KeyValidator;
import com.rennovan.informes.android.sf.utils.ModificationKey;
import com.rennovan.informes.android.sf.utils.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * An issue of the publication. Its sections hold its parts (articles and other parts); the folio
 * keeps every part by id and its articles in reading order.
 *
 * The sections are stored as a list of their local storage ids and read back the first time they
 * are needed.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> {
	/**
	 * Column names, also used as the property names in the change events that updateProperty
	 * records.
	 */
	public static final String FOLIO_SCROLL_POSITION = "folioScrollPosition";
	public static final String ID = "id";
	public static final String MAGAZINE_TITLE = "magazineTitle";
	public static final String FOLIO_NUMBER = "folioNumber";
	public static final String DESCRIPTION = "description";
	public static final String STORE_DESCRIPTION = "storeDescription";
	public static final String DATE = "date";
	public static final String PRODUCT_ID = "productId";
	public static final String ISSUE_ID = "issueId";
	public static final String PRICE = "price";
	public static final String ENTITLEMENT_TYPE = "entitlementType";
	public static final String SUBSCRIBER_ID = "subscriberId";
	public static final String SUBSCRIBER_TYPE = "subscriberType";
	public static final String IS_FREE = "isFree";
	public static final String DOWNLOAD_SIZE = "downloadSize";
	public static final String FORMAT_VERSION = "formatVersion";
	public static final String TARGET_VIEWER_VERSION = "targetViewerVersion";
	public static final String ORIENTATION = "orientation";
	public static final String IS_RIGHT_BINDING = "isRightBinding";
	public static final String TARGET_DIMENSIONS = "targetDimensions";
	public static final String SUBPATH = "subpath";
	public static final String IS_VIEWABLE = "isViewable";
	public static final String IS_INSTANT_VIEWABLE = "isInstantViewable";
	public static final String SERIALIZED_SECTIONS = "serializedSections";

	/**
	 * Static and injected: getDao uses it to build the shared DAO the first time it is asked, so
	 * it must be injected before any folio is stored or read.
	 */
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Folio, String> _dao = null;

	@Inject
	LibraryModel _libraryModel;
	@Inject
	FolioFactory _folioFactory;
	@Inject
	PersistenceUtils _persistenceUtils;
	@Inject
	FileUtils _fileUtils;

	/**
	 * Serialized as a whole into one column; a new folio starts at the beginning.
	 */
	@DatabaseField(columnName = FOLIO_SCROLL_POSITION, dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	@DatabaseField(columnName = ID)
	private String _id;
	@DatabaseField(columnName = MAGAZINE_TITLE)
	private String _magazineTitle;
	@DatabaseField(columnName = FOLIO_NUMBER)
	private String _folioNumber;
	@DatabaseField(columnName = DESCRIPTION, dataType = DataType.LONG_STRING)
	private String _description;
	@DatabaseField(columnName = STORE_DESCRIPTION, dataType = DataType.LONG_STRING)
	private String _storeDescription;
	@DatabaseField(columnName = DATE)
	private Date _date;
	@DatabaseField(columnName = PRODUCT_ID)
	private String _productId;
	@DatabaseField(columnName = ISSUE_ID)
	private String _issueId;
	@DatabaseField(columnName = PRICE)
	private String _price;
	@DatabaseField(columnName = ENTITLEMENT_TYPE)
	private String _entitlementType;
	@DatabaseField(columnName = SUBSCRIBER_ID)
	private String _subscriberId;
	@DatabaseField(columnName = SUBSCRIBER_TYPE)
	private String _subscriberType;
	@DatabaseField(columnName = IS_FREE)
	private boolean _isFree = false;
	@DatabaseField(columnName = DOWNLOAD_SIZE)
	private long _downloadSize = 0;
	@DatabaseField(columnName = FORMAT_VERSION, dataType = DataType.SERIALIZABLE)
	private Version _formatVersion;
	@DatabaseField(columnName = TARGET_VIEWER_VERSION, dataType = DataType.SERIALIZABLE)
	private Version _targetViewerVersion;
	@DatabaseField(columnName = ORIENTATION)
	private SupportedOrientations _orientation;
	@DatabaseField(columnName = IS_RIGHT_BINDING)
	private boolean _isRightBinding = false;
	@DatabaseField(columnName = TARGET_DIMENSIONS, dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions;
	@DatabaseField(columnName = SUBPATH)
	private String _subpath;
	@DatabaseField(columnName = IS_VIEWABLE)
	private boolean _isViewable = false;
	@DatabaseField(columnName = IS_INSTANT_VIEWABLE)
	private boolean _isInstantViewable = false;
	/**
	 * Base64 text of an object stream listing the sections' local storage ids, written by persist
	 * and read by loadSerializedSections; it may be null or empty for a folio with no stored
	 * sections.
	 */
	@DatabaseField(columnName = SERIALIZED_SECTIONS)
	private String _serializedSections;

	/**
	 * Keyed by section name, which findOrCreateSection and updateContents treat as the section's
	 * id.
	 */
	private final SignalingHashMap<String, Section> _sections = new SignalingHashMap<String, Section>();
	/**
	 * Every part of every section, keyed by part id; removePart only drops an entry that still
	 * maps to the given part.
	 */
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	/**
	 * Kept in reading order by sortArticles, after loading and after each descriptor update.
	 */
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
	/**
	 * Set the first time the sections are needed, so the stored ids are read at most once.
	 */
	private final AtomicBoolean _haveLoadedSections = new AtomicBoolean(false);

	/**
	 * Created in postConstruct, so it is null until then and setScrollPosition signals nothing
	 * before that.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	/**
	 * Orders articles by index: ascending, or descending for a right-bound folio, whose first
	 * article is shown on the right.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article> {
		private final boolean _rightBinding;

		public ArticleComparatorByIndex(boolean rightBinding) {
			_rightBinding = rightBinding;
		}

		@Override
		public int compare(Article lhs, Article rhs) {
			// Compared explicitly rather than by subtraction; indexes 2 and 5 give -1, so 2 comes
			// first, and with right binding the sign flips to 1, so 5 comes first.
			int result = lhs.getIndex() < rhs.getIndex() ? -1 : (lhs.getIndex() == rhs.getIndex() ? 0 : 1);
			return _rightBinding ? -result : result;
		}
	}

	public static Dao<Folio, String> getDao() throws SQLException {
		// Created once and shared by all folios; later calls return the same DAO.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	/**
	 * Used by ORMLite and FolioFactory.
	 */
	Folio() {
	}

	@Override
	public void postConstruct() {
		// The base signals are created first; this adds the scroll position signal from the same
		// injected factory.
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * The library model's key is accepted as well, since library operations change folios.
	 */
	@Override
	protected KeyValidator getParentKeyValidator() {
		return _libraryModel;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public synchronized long getDownloadSize() {
		return _downloadSize;
	}

	/**
	 * The sum of the uncompressed sizes of all parts.
	 */
	public long calculateUncompressedSize() {
		long size = 0;
		// getPartsMap loads the stored sections if needed, so the sum covers stored parts too; a
		// folio with no parts gives 0.
		for (FolioPart<?> part : getPartsMap().values()) {
			size += part.getUncompressedSize();
		}
		return size;
	}

	public SignalingMap<String, Section> getSections() {
		loadSerializedSections();
		return _sections;
	}

	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		loadSerializedSections();
		return _partsMap;
	}

	public SignalingArrayList<Article> getArticles() {
		loadSerializedSections();
		return _articles;
	}

	public synchronized Date getDate() {
		return _date;
	}

	public synchronized String getMagazineTitle() {
		return _magazineTitle;
	}

	public synchronized String getFolioNumber() {
		return _folioNumber;
	}

	public synchronized String getProductId() {
		return _productId;
	}

	public synchronized String getIssueId() {
		return _issueId;
	}

	public synchronized String getPrice() {
		return _price;
	}

	public synchronized String getEntitlementType() {
		return _entitlementType;
	}

	public synchronized boolean isFree() {
		return _isFree;
	}

	public synchronized Version getFormatVersion() {
		return _formatVersion;
	}

	public synchronized Version getTargetViewerVersion() {
		return _targetViewerVersion;
	}

	public synchronized SupportedOrientations getSupportedOrientations() {
		return _orientation;
	}

	public synchronized boolean isRightBinding() {
		return _isRightBinding;
	}

	public synchronized TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	/**
	 * A stage folio is a rendition served under a subpath.
	 */
	public synchronized boolean isStage() {
		// Both null and empty count as no subpath.
		return !Strings.isNullOrEmpty(_subpath);
	}

	public synchronized boolean isViewable() {
		return _isViewable;
	}

	public synchronized boolean isInstantViewable() {
		return _isInstantViewable;
	}

	/**
	 * False when the folio needs a newer viewer than this one.
	 */
	public synchronized boolean isCompatible() {
		// A folio that names no target viewer version counts as compatible, and so does one whose
		// version equals the viewer's.
		return _targetViewerVersion == null || _targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	public boolean isDownloading() {
		// Only a running download counts; any other state-changing operation gives false.
		return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
	}

	/**
	 * The key is checked though nothing changes, so the temp file is only handed to key holders.
	 */
	public File getTempFile(ModificationKey key) {
		checkKey(key);
		return _tempFile;
	}

	public synchronized void setViewable(ModificationKey key, boolean isViewable) {
		checkKey(key);
		_isViewable = updateProperty(null, IS_VIEWABLE, _isViewable, isViewable);
	}

	public synchronized void setInstantViewable(ModificationKey key, boolean isInstantViewable) {
		checkKey(key);
		_isInstantViewable = updateProperty(null, IS_INSTANT_VIEWABLE, _isInstantViewable, isInstantViewable);
	}

	/**
	 * Marks a folio the server no longer lists: its server version becomes -1.
	 */
	public synchronized void markForDeletion(ModificationKey key) {
		checkKey(key);
		// The result of markRemovedFromServer is dropped; a repeated call signals nothing, since
		// updateProperty sees no difference.
		markRemovedFromServer();
	}

	/**
	 * Removes the downloaded content: the files go, the folio and all its sections and parts are
	 * no longer installed, the folio is no longer viewable, and this state is stored.
	 */
	public void reset(ModificationKey key) {
		checkKey(key);
		// Files are deleted first; the key check above is the only one, as resetInstallation on
		// sections, parts and this folio takes no key.
		if (_root != null && _root.exists()) {
			_fileUtils.recursiveDelete(_root, null);
		}
		for (Section section : getSections().values()) {
			section.resetInstallation();
		}
		for (FolioPart<?> part : getPartsMap().values()) {
			part.resetInstallation();
		}
		// Each reset dispatches its own change, since updateProperty gets no list here.
		synchronized (this) {
			resetInstallation();
			_isViewable = updateProperty(null, IS_VIEWABLE, _isViewable, false);
		}
		// A failed store is only logged; the reset state stays in memory either way.
		try {
			persist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist the reset folio [%s]", this);
		}
	}

	public synchronized ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	/**
	 * Listeners hear of the new position with the sender; an unchanged position is only signalled
	 * when forced.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean forceUpdate) {
		ScrollPosition oldPosition;
		// The position is swapped under the lock but the signal is dispatched after releasing it,
		// so listeners run without the folio's lock; oldPosition carries the value read under the
		// lock.
		synchronized (this) {
			oldPosition = _scrollPosition;
			// Uses equals, so a distinct but equal position counts as unchanged; scrollPosition
			// must not be null unless the update is forced.
			if (!forceUpdate && scrollPosition.equals(oldPosition)) {
				return;
			}
			_scrollPosition = scrollPosition;
		}
		if (_scrollPositionChangedSignal != null) {
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	/**
	 * Copies the values the descriptor holds; null values and empty lists leave the folio as it
	 * is. Listed sections and parts are updated or added, and those the lists leave out get server
	 * version -1.
	 *
	 * @return true if anything changed
	 */
	public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
		checkKey(key);
		return applyDescriptor(descriptor);
	}

	boolean applyDescriptor(FolioDescriptor descriptor) {
		// Property changes are collected here and dispatched once as a list rather than one signal
		// per field.
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		boolean contentsChanged;
		synchronized (this) {
			// The id is only taken from the first descriptor; later descriptors cannot change it.
			if (_id == null)
				_id = descriptor.id;
			_magazineTitle = updateProperty(changes, MAGAZINE_TITLE, _magazineTitle, descriptor.magazineTitle);
			_folioNumber = updateProperty(changes, FOLIO_NUMBER, _folioNumber, descriptor.folioNumber);
			_description = updateProperty(changes, DESCRIPTION, _description, descriptor.description);
			_storeDescription = updateProperty(changes, STORE_DESCRIPTION, _storeDescription, descriptor.storeDescription);
			_date = updateProperty(changes, DATE, _date, descriptor.date);
			_productId = updateProperty(changes, PRODUCT_ID, _productId, descriptor.productId);
			_issueId = updateProperty(changes, ISSUE_ID, _issueId, descriptor.issueId);
			_price = updateProperty(changes, PRICE, _price, descriptor.price);
			_entitlementType = updateProperty(changes, ENTITLEMENT_TYPE, _entitlementType, descriptor.entitlementType);
			_subscriberId = updateProperty(changes, SUBSCRIBER_ID, _subscriberId, descriptor.subscriberId);
			_subscriberType = updateProperty(changes, SUBSCRIBER_TYPE, _subscriberType, descriptor.subscriberType);
			_isFree = updateProperty(changes, IS_FREE, _isFree, descriptor.isFree);
			_currentServerVersion = updateProperty(changes, CURRENT_SERVER_VERSION, _currentServerVersion, descriptor.serverVersion);
			_downloadSize = updateProperty(changes, DOWNLOAD_SIZE, _downloadSize, descriptor.downloadSize);
			_formatVersion = updateProperty(changes, FORMAT_VERSION, _formatVersion, descriptor.formatVersion);
			_targetViewerVersion = updateProperty(changes, TARGET_VIEWER_VERSION, _targetViewerVersion, descriptor.targetViewerVersion);
			_orientation = updateProperty(changes, ORIENTATION, _orientation, descriptor.orientation);
			_isRightBinding = updateProperty(changes, IS_RIGHT_BINDING, _isRightBinding, descriptor.isRightBinding);
			_targetDimensions = updateProperty(changes, TARGET_DIMENSIONS, _targetDimensions, descriptor.targetDimensions);
			_subpath = updateProperty(changes, SUBPATH, _subpath, descriptor.subpath);
			_root = updateProperty(changes, LOCAL_ROOT, _root, descriptor.root);
		}
		// Runs outside the folio's lock; sections and parts apply their own descriptors and signal
		// their own changes.
		contentsChanged = updateContents(descriptor);
		sortArticles();
		// dispatchChanges goes first so the folio's changes are signalled even when the contents
		// changed; with the operands swapped, short-circuit evaluation would skip it.
		return dispatchChanges(changes) || contentsChanged;
	}

	private boolean updateContents(FolioDescriptor descriptor) {
		boolean changed = false;
		SignalingMap<String, Section> sections = getSections();
		// An empty section list leaves every section as it is, and nothing is marked removed.
		if (!descriptor.sectionDescriptors.isEmpty()) {
			Set<String> listed = new HashSet<String>();
			for (SectionDescriptor sectionDescriptor : descriptor.sectionDescriptors) {
				listed.add(sectionDescriptor.name);
				// The call comes before || changed so each section applies its descriptor even
				// after an earlier change.
				changed = findOrCreateSection(sectionDescriptor.name).applyDescriptor(sectionDescriptor) || changed;
			}
			// Iterates a copy so the map is not walked while sections change; a section already at
			// -1 reports no change.
			for (Section section : new ArrayList<Section>(sections.values())) {
				if (!listed.contains(section.getId())) {
					changed = section.markRemovedFromServer() || changed;
				}
			}
		}
		if (!descriptor.articleDescriptors.isEmpty()) {
			Set<String> listed = new HashSet<String>();
			for (ArticleDescriptor articleDescriptor : descriptor.articleDescriptors) {
				listed.add(articleDescriptor.id);
				// Looked up in the field directly, since getSections above has already loaded the
				// stored sections.
				FolioPart<?> part = _partsMap.get(articleDescriptor.id);
				if (part == null) {
					// A new part is linked to its section, created here if the section list did
					// not name it, and to this folio; it counts as a change without applying the
					// descriptor again.
					part = _folioFactory.createPart(articleDescriptor, this);
					part.associateSection(findOrCreateSection(articleDescriptor.section), true);
					part.associateFolio(this);
					changed = true;
				}
				else {
					changed = part.applyDescriptor(articleDescriptor) || changed;
				}
			}
			for (FolioPart<?> part : new ArrayList<FolioPart<?>>(_partsMap.values())) {
				if (!listed.contains(part.getId())) {
					changed = part.markRemovedFromServer() || changed;
				}
			}
		}
		return changed;
	}

	private Section findOrCreateSection(String name) {
		Section section = getSections().get(name);
		if (section == null) {
			section = _folioFactory.createSection(name, this);
			section.associateFolio(this);
			_sections.put(name, section);
		}
		return section;
	}

	/**
	 * Adds a part to the folio's parts, and an article to its articles.
	 */
	void addPart(FolioPart<?> part) {
		loadSerializedSections();
		_partsMap.put(part.getId(), part);
		// contains keeps an article from being listed twice when the same part is added again.
		if (part instanceof Article && !_articles.contains(part)) {
			_articles.add((Article) part);
		}
	}

	void removePart(FolioPart<?> part) {
		loadSerializedSections();
		// Compared by identity, so removing a stale part leaves a newer part with the same id in
		// place.
		if (_partsMap.get(part.getId()) == part) {
			_partsMap.remove(part.getId());
		}
		if (part instanceof Article) {
			_articles.remove(part);
		}
	}

	private void sortArticles() {
		// Locks the list itself so the sort does not interleave with other code that synchronizes
		// on it.
		synchronized (_articles) {
			// isRightBinding is read at sort time, so a binding change from the descriptor takes
			// effect in the same update.
			getArticles().sort(new ArticleComparatorByIndex(isRightBinding()));
		}
	}

	/**
	 * Sections and parts are stored with the folio, so the stored id lists always resolve.
	 */
	@Override
	public void persist() throws SQLException {
		// getSections loads the stored ids first, so the list written below holds every section;
		// each section is stored before the folio row that names it.
		List<Section> sections = new ArrayList<Section>(getSections().values());
		for (Section section : sections) {
			section.persist();
		}
		// The id list is only rewritten once loading has succeeded; otherwise, or if serializing
		// fails, the previously stored string is written again.
		if (_haveLoadedSections.get()) try {
			List<Collection<Section>> collections = new ArrayList<Collection<Section>>(1);
			collections.add(sections);
			_serializedSections = _persistenceUtils.writeObjectCollectionsForPersistence(collections);
		}
		catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the sections of folio [%s]", this);
		}
		super.persist();
	}

	@Override
	public void unpersist() throws SQLException {
		// Sections are deleted before the folio's own row; iterating a copy lets the map change
		// while they are deleted.
		for (Section section : new ArrayList<Section>(getSections().values())) {
			section.unpersist();
		}
		super.unpersist();
	}

	/**
	 * Reads the stored sections, links them and their parts to this folio, and orders the
	 * articles. A read failure is logged and leaves the folio with what was read; after a database
	 * error the next call reads again, and persist keeps the stored list.
	 */
	private synchronized void loadSerializedSections() {
		// The flag is set before reading, so a call that re-enters while sections are being linked
		// returns at once instead of reading again.
		if (!_haveLoadedSections.getAndSet(true)) {
			boolean loaded = true;
			List<Section> sections = new ArrayList<Section>();
			try {
				if (_serializedSections != null && _serializedSections.length() > 0) {
					// Decodes the stored text into an object stream; the persistence utils resolve
					// each stored id to a Section through the section DAO.
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(_serializedSections, Base64.DEFAULT)));
					_persistenceUtils.readPersistedObjectCollection(ois, sections, new Queryable<Section>() {
						@Override
						public Section queryForId(String localStorageId) throws SQLException {
							return Section.getDao().queryForId(localStorageId);
						}
					});
					ois.close();
				}
			}
			catch (IOException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the sections of folio [%s]", this);
			}
			catch (SQLException e) {
				loaded = false;
				DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read the sections of folio [%s]", this);
			}
			// Sections read before an error are still kept and linked.
			for (Section section : sections) {
				_sections.put(section.getId(), section);
				section.associateFolio(this);
			}
			// Parts are linked only after every section is in place.
			for (Section section : sections) {
				for (FolioPart<?> part : section.getPartsMap().values()) {
					part.associateFolio(this);
				}
			}
			if (!sections.isEmpty()) {
				sortArticles();
			}
			// False only after a database error, so the next accessor retries the read.
			_haveLoadedSections.set(loaded);
		}
	}

	@Override
	public String toString() {
		// Used in log messages; shows both the id and the local storage id.
		return "Folio[" + _id + ", " + _localStorageId + "]";
	}
}
