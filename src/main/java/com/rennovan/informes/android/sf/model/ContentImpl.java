package com.rennovan.informes.android.sf.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationOwner;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;
import com.rennovan.informes.android.sf.utils.KeyValidator;
import com.rennovan.informes.android.sf.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The state every stored piece of content shares: its local storage id (the primary key), its
 * root directory, its versions, whether it is installed, and the state-changing operation that
 * currently works on it.
 *
 * Changes are guarded by a {@link ModificationKey}. A state-changing operation registered with
 * this content gets the content's key; when it completes the key is replaced, so the finished
 * operation can no longer change anything. A key is also accepted when the content's parent
 * accepts it (see {@link #getParentKeyValidator()}): a part accepts the key of its section and
 * folio, a folio that of the library model.
 *
 * Fields are declared in the column order of the stored tables, and a subclass's columns come
 * before these.
 */
public abstract class ContentImpl<T> implements Content<T>, KeyValidator, OperationOwner, Persistable, PostConstruct {
	public static final String CURRENT_SERVER_VERSION = "currentServerVersion";
	public static final String INSTALLED_VERSION = "installedVersion";
	public static final String IS_INSTALLED = "isInstalled";
	public static final String CURRENT_STATE_CHANGING_OPERATION = "currentStateChangingOperation";
	public static final String TEMP_FILE = "tempFile";
	public static final String LOCAL_STORAGE_ID = "localStorageId";
	public static final String LOCAL_ROOT = "localRoot";

	@Inject
	SignalFactory _signalFactory;

	/**
	 * -1 when the server does not (or no longer) have the content.
	 */
	@DatabaseField(columnName = CURRENT_SERVER_VERSION)
	protected int _currentServerVersion = -1;

	/**
	 * -1 while no version has been installed.
	 */
	@DatabaseField(columnName = INSTALLED_VERSION)
	protected int _installedVersion = -1;

	@DatabaseField(columnName = IS_INSTALLED)
	protected boolean _isInstalled = false;

	/**
	 * Stored as the operation's id by OperationType, so only persistable operations are kept.
	 */
	@DatabaseField(columnName = CURRENT_STATE_CHANGING_OPERATION)
	protected Operation<?> _currentStateChangingOperation = null;

	@DatabaseField(columnName = TEMP_FILE, dataType = DataType.SERIALIZABLE)
	protected File _tempFile;

	@DatabaseField(columnName = LOCAL_STORAGE_ID, id = true)
	protected String _localStorageId;

	@DatabaseField(columnName = LOCAL_ROOT, dataType = DataType.SERIALIZABLE)
	protected File _root;

	/**
	 * Private and replaced after every state-changing operation; FolioActivity reads it by
	 * reflection to mark a folio opened from a directory as installed.
	 */
	private volatile ModificationKey modificationKey = new ModificationKey();

	/**
	 * Operations working on this content, by operation id.
	 */
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

	private boolean _hasPostConstructed = false;

	/**
	 * Once unpersist() has run, persist() writes nothing, so a late persist cannot bring a deleted
	 * row back.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	private final Object _persistenceLock = new Object();

	/**
	 * The DAO of the concrete class's table.
	 */
	protected abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * The validator that also accepts keys for this content, or null.
	 */
	protected abstract KeyValidator getParentKeyValidator();

	public abstract String getId();

	public abstract long getDownloadSize();

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Sets what a new piece of content is stored under; used once, when the content is created.
	 */
	void initialize(String localStorageId, File root, File tempFile) {
		_localStorageId = localStorageId;
		_root = root;
		_tempFile = tempFile;
	}

	@Override
	public String getLocalStorageId() {
		return _localStorageId;
	}

	public File getRoot() {
		return _root;
	}

	public synchronized int getCurrentServerVersion() {
		return _currentServerVersion;
	}

	public synchronized int getInstalledVersion() {
		return _installedVersion;
	}

	public synchronized boolean isInstalled() {
		return _isInstalled;
	}

	public synchronized void setInstalled(ModificationKey key, boolean isInstalled) {
		checkKey(key);
		_isInstalled = updateProperty(null, IS_INSTALLED, _isInstalled, isInstalled);
	}

	public synchronized void setInstalledVersion(ModificationKey key, int installedVersion) {
		checkKey(key);
		_installedVersion = updateProperty(null, INSTALLED_VERSION, _installedVersion, installedVersion);
	}

	/**
	 * Marks the content as not installed, for a folio that is reset.
	 */
	synchronized void resetInstallation() {
		_isInstalled = updateProperty(null, IS_INSTALLED, _isInstalled, false);
		_installedVersion = updateProperty(null, INSTALLED_VERSION, _installedVersion, -1);
	}

	/**
	 * Gives the content server version -1, the mark of content the server no longer has.
	 *
	 * @return true if the version changed
	 */
	synchronized boolean markRemovedFromServer() {
		int oldVersion = _currentServerVersion;
		_currentServerVersion = updateProperty(null, CURRENT_SERVER_VERSION, _currentServerVersion, -1);
		return oldVersion != -1;
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		if (key != null && key == modificationKey) {
			return true;
		}
		KeyValidator parent = getParentKeyValidator();
		return parent != null && parent.validateKey(key);
	}

	/**
	 * @throws IllegalArgumentException if the key is not valid for this content
	 */
	protected void checkKey(ModificationKey key) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
	}

	/**
	 * True while no state-changing operation works on this content.
	 */
	public synchronized boolean isNewStateChangingOperationAllowed() {
		return _currentStateChangingOperation == null;
	}

	@Override
	public synchronized SignalingMap<String, Operation<?>> getCurrentOperations() {
		return _currentOperations;
	}

	@Override
	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}

	/**
	 * A state-changing operation becomes the current one and gets the modification key. The same
	 * operation may register again: one restored from the database is already current when it
	 * sets its owner.
	 */
	@Override
	public synchronized void registerOperation(Operation<?> operation) {
		List<PropertyChange<T>> changeList = null;
		if (operation.isStateChanging()) {
			if (_currentStateChangingOperation != null && _currentStateChangingOperation != operation) {
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			}
			if (_currentStateChangingOperation == null) {
				_currentStateChangingOperation = operation;
				changeList = PropertyChange.createList(getThis(), CURRENT_STATE_CHANGING_OPERATION, null, operation);
			}
			operation.provideKey(modificationKey);
		}
		_currentOperations.put(operation.getId(), operation);
		if (changeList != null && _changedSignal != null) {
			_changedSignal.dispatch(changeList);
		}
	}

	/**
	 * When the current state-changing operation completes, its key is revoked. If it was a stored
	 * operation, the content is stored again so that it no longer refers to it and keeps the state
	 * the operation left.
	 */
	@Override
	public synchronized void operationComplete(Operation<?> operation) {
		_currentOperations.remove(operation.getId());
		if (_currentStateChangingOperation == operation) {
			_currentStateChangingOperation = null;
			modificationKey = new ModificationKey();
			if (operation instanceof Persistable) {
				try {
					persist();
				}
				catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist [%s] after its operation completed", this);
				}
			}
			if (_changedSignal != null) {
				_changedSignal.dispatch(PropertyChange.createList(getThis(), CURRENT_STATE_CHANGING_OPERATION, operation, null));
			}
		}
	}

	@Override
	public void persist() throws SQLException {
		synchronized (_persistenceLock) {
			if (!_unpersisted.get()) {
				getInternalDao().createOrUpdate(getThis());
			}
		}
	}

	@Override
	public void unpersist() throws SQLException {
		if (!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getInternalDao().delete(getThis());
			}
		}
	}

	/**
	 * Returns the new value if there is one, else the old. A new value that differs from the old is
	 * recorded in the change list, or dispatched on its own when the list is null.
	 */
	protected <V> V updateProperty(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue) {
		if (newValue == null) {
			return oldValue;
		}
		if (!newValue.equals(oldValue)) {
			if (changes != null) {
				changes.add(new PropertyChange<T>(getThis(), propertyName, oldValue, newValue));
			}
			else if (_changedSignal != null) {
				_changedSignal.dispatch(PropertyChange.createList(getThis(), propertyName, oldValue, newValue));
			}
		}
		return newValue;
	}

	/**
	 * Dispatches the collected changes and tells whether there were any.
	 */
	protected boolean dispatchChanges(List<PropertyChange<T>> changes) {
		if (changes.isEmpty()) {
			return false;
		}
		if (_changedSignal != null) {
			_changedSignal.dispatch(changes);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private T getThis() {
		return (T) this;
	}
}
