/*
 * Stores a folio section as one database row holding its name, its folio's local storage id and a
 * Base64 text of its parts' ids. The parts are decoded from that text into a signaling map only
 * when first needed, through getPartsMap, addPart, removePart, persist or unpersist, and the folio
 * is looked up by id only when first asked for. Saving writes every part first, then the refreshed
 * id list, then the section row, and removal deletes the parts before the row.
 */
package com.rennovan.informes.android.sf.model;

import android.util.Base64;

import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.PersistenceUtils;
import com.rennovan.informes.android.sf.library.operation.Queryable;
import com.rennovan.informes.android.sf.model.vo.SectionDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;
import com.rennovan.informes.android.sf.utils.KeyValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A section of a folio: the unit the folio is downloaded in. It holds its parts, stored as a list
 * of their local storage ids and read back the first time they are needed.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> implements Comparable<Section> {
	public static final String ID = "id";
	public static final String FOLIO_ID = "folioId";
	public static final String SERIALIZED_PARTS = "serializedParts";

	@Inject static PersistenceManager _persistenceManager;
	/**
	 * Created by getDao on first use and then shared by every section.
	 */
	private static Dao<Section, String> _dao = null;

	@Inject
	PersistenceUtils _persistenceUtils;

	/**
	 * The section's name within its folio.
	 */
	@DatabaseField(columnName = ID)
	private String _id;
	/**
	 * The local storage id of the folio.
	 */
	@DatabaseField(columnName = FOLIO_ID)
	private String _folioId;
	/**
	 * Rewritten by persist only after the parts have been loaded, and decoded by
	 * loadSerializedParts.
	 */
	@DatabaseField(columnName = SERIALIZED_PARTS)
	private String _serializedParts;

	private Folio _folio;
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	/**
	 * Set when loading starts, and set back to false if the load hit a database error, so the next
	 * access tries again.
	 */
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);

	public static Dao<Section, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}

	/**
	 * Used by ORMLite and FolioFactory.
	 */
	Section() {
	}

	void setId(String id) {
		_id = id;
	}

	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * The folio's key, and the keys it accepts, are accepted as well.
	 */
	@Override
	protected KeyValidator getParentKeyValidator() {
		return getFolio();
	}

	@Override
	public String getId() {
		return _id;
	}

	/**
	 * The sum of the download sizes of its parts.
	 */
	@Override
	public long getDownloadSize() {
		// Reading the map loads the stored parts first; a section with no parts gives 0.
		long size = 0;
		for (FolioPart<?> part : getPartsMap().values()) {
			size += part.getDownloadSize();
		}
		return size;
	}

	/**
	 * The folio the section belongs to; a section read on its own finds it through the stored
	 * folio id.
	 */
	public Folio getFolio() {
		// Queries only when a folio id is stored and no folio is cached; on a database error it
		// logs and returns null, and the next call tries again.
		if (_folio == null && _folioId != null) {
			try {
				_folio = Folio.getDao().queryForId(_folioId);
			}
			catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the folio of section [%s]", this);
			}
		}
		return _folio;
	}

	public void associateFolio(Folio folio) {
		_folio = folio;
		// Keeping the id in step lets persist store the link, so a section read back later can
		// find its folio again.
		_folioId = folio.getLocalStorageId();
	}

	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		loadSerializedParts();
		return _partsMap;
	}

	void addPart(FolioPart<?> part) {
		loadSerializedParts();
		_partsMap.put(part.getId(), part);
	}

	void removePart(FolioPart<?> part) {
		loadSerializedParts();
		// Removes the entry only if it is this very object, so another part that has since taken
		// the same id stays in the map.
		if (_partsMap.get(part.getId()) == part) {
			_partsMap.remove(part.getId());
		}
	}

	boolean applyDescriptor(SectionDescriptor descriptor) {
		List<PropertyChange<Section>> changes = new ArrayList<PropertyChange<Section>>();
		// The version is updated under the section's lock, and the gathered changes are dispatched
		// after the lock is released.
		synchronized (this) {
			_currentServerVersion = updateProperty(changes, CURRENT_SERVER_VERSION, _currentServerVersion, descriptor.serverVersion);
		}
		return dispatchChanges(changes);
	}

	/**
	 * Sections are downloaded in the order of their names.
	 */
	@Override
	public int compareTo(Section another) {
		// Null ids count as empty strings, so a section without a name sorts before any section
		// with a non-empty name.
		return Strings.nullToEmpty(_id).compareTo(Strings.nullToEmpty(another._id));
	}

	/**
	 * The parts are stored with the section, so the stored id list always resolves.
	 */
	@Override
	public void persist() throws SQLException {
		// Reading the map loads the stored parts, so every part, stored or newly added, is
		// persisted before the id list is written.
		List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(getPartsMap().values());
		for (FolioPart<?> part : parts) {
			part.persist();
		}
		// The text is rewritten only when the parts were loaded; otherwise the stored ids are
		// kept, rather than being replaced by an empty list after a failed load.
		if (_haveLoadedParts.get()) try {
			List<Collection<FolioPart<?>>> collections = new ArrayList<Collection<FolioPart<?>>>(1);
			collections.add(parts);
			_serializedParts = _persistenceUtils.writeObjectCollectionsForPersistence(collections);
		}
		catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the parts of section [%s]", this);
		}
		// The section row is written last, after its parts and the refreshed id list.
		super.persist();
	}

	@Override
	public void unpersist() throws SQLException {
		// The parts are removed from storage before the section row.
		for (FolioPart<?> part : new ArrayList<FolioPart<?>>(getPartsMap().values())) {
			part.unpersist();
		}
		super.unpersist();
	}

	private synchronized void loadSerializedParts() {
		// Marks the load as started before reading, so a re-entrant call from the same thread,
		// which the synchronized lock lets in, returns at once.
		if (!_haveLoadedParts.getAndSet(true)) {
			boolean loaded = true;
			List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
			try {
				// Null or empty text means no parts were stored; the map stays empty and the load
				// counts as done.
				if (_serializedParts != null && _serializedParts.length() > 0) {
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(_serializedParts, Base64.DEFAULT)));
					_persistenceUtils.readPersistedObjectCollection(ois, parts, new Queryable<FolioPart<?>>() {
						@Override
						public FolioPart<?> queryForId(String localStorageId) throws SQLException {
							return FolioPart.queryForId(localStorageId);
						}
					});
					ois.close();
				}
			}
			catch (IOException e) {
				// A decode or read failure still counts as loaded and is not retried, and any
				// parts already in the list are entered below.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the parts of section [%s]", this);
			}
			catch (SQLException e) {
				// A database error makes the final set store false, so the next access retries the
				// whole load.
				loaded = false;
				DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read the parts of section [%s]", this);
			}
			for (FolioPart<?> part : parts) {
				_partsMap.put(part.getId(), part);
				part.associateSection(this, false);
			}
			_haveLoadedParts.set(loaded);
		}
	}

	@Override
	public String toString() {
		return "Section[" + _id + ", " + _localStorageId + "]";
	}
}
