/*
 * Holds the library's folios and subscriptions in signaling maps. Each map is filled from its
 * database DAO on first access. The model also acts as the owner of operations: it allows at most
 * one state-changing operation at a time and hands that operation the current ModificationKey.
 * Every mutating method requires that key, and a fresh key replaces it when the operation
 * completes, so the old key stops working. Sign-in, sign-out and subscribe cancel or suspend a
 * running library update and chain themselves onto its removed signal. A completed sign-in or
 * subscribe starts an update, and property changes are published on _changedSignal.
 */
package com.rennovan.informes.android.sf.library.model;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.Operation.DoubleStartException;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationOwner;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.operation.SignIn;
import com.rennovan.informes.android.sf.library.operation.SignOut;
import com.rennovan.informes.android.sf.library.operation.Subscribe;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.model.Subscription;
import com.rennovan.informes.android.sf.model.Subscription.SubscriptionHashKey;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.purchasing.PurchasingService.PurchaseResponse;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.Signal.Handler;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.SignalFactory.SignalImpl;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.signal.collection.SignalingMap;
import com.rennovan.informes.android.sf.utils.KeyValidator;
import com.rennovan.informes.android.sf.utils.ModificationKey;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

//TODO: Break out responsibilities of LibraryModel.
/**
 * LibraryModel is a collection of Folios.
 * 
 * In addition this class starts and tracks the Operations made upon the
 * Library (update, sign-in, sign-out and subscribe). It collects and
 * organizes data associated with:
 * 		1. The Library
 * 		2. The Model's Subscription status(es)
 * 		3. The User's Authentication status
 */
@Singleton
@ThreadSafe
public class LibraryModel implements OperationOwner, KeyValidator {
	
	/**
	 * These are the property names used in the PropertyChange lists dispatched on _changedSignal.
	 */
	public static final String CURRENT_STATE_CHANGING_OPERATION = "currentStateChangingOperation";
	public static final String IS_CURRENTLY_SUBSCRIBED = "isCurrentlySubscribed";
	public static final String IS_SIGNED_IN = "isSignedIn";
	
	
	/**
	 * These fields are set after the constructor returns, so the constructor cannot use them and
	 * relies only on its parameters.
	 */
	@Inject BackgroundExecutor _executor;
	@Inject FolioFactory _folioFactory;
	@Inject OperationFactory _operationFactory;
	@Inject PersistenceManager _persistenceManager;
	@Inject SettingsService _settingsService;
	@Inject SignalFactory _signalFactory;
	
	
	
	/**
	 * Keys are compared by identity in validateKey. operationComplete replaces this key, so a key
	 * handed to an earlier operation no longer validates.
	 */
	@GuardedBy("this")
	protected ModificationKey _modificationKey = new ModificationKey();
	@GuardedBy("this")
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	@GuardedBy("this")
	protected Operation<?> _currentStateChangingOperation = null;
	@GuardedBy("this")
	private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
	/**
	 * This flag works the same way for subscriptions. It is also what stops
	 * refreshIsCurrentlySubscribed from triggering a second load while loading is still in
	 * progress.
	 */
	protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
	
	/**
	 * Contains all folios.
	 */
	@GuardedBy("this")
	private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
	
	/**
	 * Contains Map of key to subscriptions
	 */
	@GuardedBy("this")
	private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions =
			new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
	/**
	 * Only setServerLastModifiedDate writes this value, and only with a valid key.
	 */
	@GuardedBy("this")
	private String _serverLastModifiedDate = null;
	/**
	 * Holds the first subscription found with a null end date, or null if there is none.
	 * _subscriptionChangedHandler is attached to the changed signal of whichever subscription is
	 * held here.
	 */
	@GuardedBy("this")
	private Subscription _activeSubscription = null;
	/**
	 * Holds the sign-in waiting for a cancelled update to be removed. The handler clears this
	 * field itself after it runs.
	 */
	private Handler<Operation<Void>> _chainedSignInHandler = null;
	/**
	 * A single shared instance is added once to the removed signal of each update cancelled by
	 * signOut.
	 */
	private final Handler<Operation<Void>> _chainedSignOutHandler = new Handler<Operation<Void>>(){
		@Override
		public void onDispatch(Operation<Void> operation) {
			_signOut();
		}
	};
	
	/**
	 * This handler re-evaluates the subscribed state whenever the active subscription's endDate
	 * changes, for example when an open-ended subscription gets an end date.
	 */
	private final Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler =
			new Handler<List<PropertyChange<Subscription>>>() {

				@Override
				public void onDispatch(List<PropertyChange<Subscription>> changeList) {
					for ( PropertyChange<Subscription> change : changeList ) {
						if ( change.getPropertyName().equals("endDate") ) {
							refreshIsCurrentlySubscribed();
						}
					}
				}
			
	};
	private Handler<Operation<Void>> _chainedSubscribeHandler = null;
	
	/**
	 * Relays the provider's new signed-in value as an IS_SIGNED_IN change, taking the negation of
	 * that value as the old value.
	 */
	private final Handler<Boolean> _authenticationChangedHandler =
			new Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isSignedIn) {
            _changedSignal.dispatch(PropertyChange.createList(
            		LibraryModel.this,
                    IS_SIGNED_IN,
                    !isSignedIn,
                    isSignedIn
                    ));
        }
    };
	/**
	 * Only a COMPLETED sign-in starts an update. A sign-in that ends in any other state does
	 * nothing here.
	 */
	private Handler<Operation<Void>> _signInFinishedHandler = new Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation) {
			if ( OperationState.COMPLETED.equals(operation.getState()) ) {
				update();
			}
		}
	};
	/**
	 * This mirrors the sign-in handler: an update is started only when the subscribe operation
	 * reaches COMPLETED.
	 */
	private Handler<Operation<Void>> _subscribeFinishedHandler = new Handler<Operation<Void>>() {
	    
		@Override
		public void onDispatch(Operation<Void> operation) {
			if ( OperationState.COMPLETED.equals(operation.getState()) ) {
				update();
			}
		}
		
	};
	/**
	 * This signal is created in the constructor from the factory parameter, not from the injected
	 * _signalFactory field.
	 */
	private final SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
	final AuthenticationProvider _authenticationProvider;
	
	/**
	 * Creates the model and listens for authentication changes of the
	 * given provider.
	 * 
	 * @param signalFactory Used to create the changed signal
	 * @param provider The authentication provider
	 */
	@Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider provider) {
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = provider;
		// The model listens to authentication changes from the moment it is constructed.
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}
    
    /**
     * Folios are read in from the database on first access.
     * 
     * If there is a DB problem, it will be logged and the cached state
     * of the map will be returned.
     * 
     * @return The map of folios known to this library model.
     */
    public SignalingMap<String, Folio> getFolios() {
    	// Returns _folios on both paths, so callers always get a map. On a database error, that
    	// map may be empty or only partly filled.
    	try {
			return _getFolios();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
		}
		return _folios;
    }
    
	private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
		if ( !_haveLoadedFolios.getAndSet(true) ) {
			synchronized ( this ) {
				try {
					// A failure while iterating is caught here, which leaves the loaded flag true.
					// A later call therefore does not retry and returns whatever was read before
					// the error.
					for ( Folio folio : Folio.getDao() ) {
						_folios.put(folio.getId(), folio);
					}
				}
				catch ( SQLException e ) {
					//Log and continue silently
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
		return _folios;
	}
    
    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
    	return _getSubscriptions();
    }
    
	private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
		if ( !_haveLoadedSubscriptions.getAndSet(true) ) {
			try {
				synchronized ( this ) {
					for ( Subscription subscription : Subscription.getDao() ) {
						// Entries are keyed by their hash key, so two rows with the same key leave
						// only the last one read.
						_subscriptions.put(subscription.getHashKey(), subscription);
					}
					// Chooses the active subscription from the rows just loaded. The nested
					// _getSubscriptions call inside it returns at once because the flag is already
					// true.
					refreshIsCurrentlySubscribed();
				}
			} catch ( SQLException e ) {
				DpsLog.e(	DpsLogCategory.DATABASE,
							e,
							"There was a problem accessing the Database");
			}
		}
		return _subscriptions;
	}
    
    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
    	return _changedSignal;
    }
    
    
    /**
     * @param modificationKey The model's key
     * @param folios The Folios to add to the Library.
     */
    public void addFolios(ModificationKey modificationKey, List<Folio> folios) {
	    // The key is checked before anything is loaded, so a rejected call never touches the
	    // database.
	    if ( ! validateKey(modificationKey) ) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
	    
	    try {
			// For duplicate ids in the argument, the later folio wins.
			Map<String, Folio> temp = new HashMap<String, Folio>();
			for (Folio folio : folios)
				temp.put(folio.getId(), folio);
			// Loading first means folios from the database are in the map before putAll runs. The
			// folios given here then replace any database entries that share their ids.
			SignalingHashMap<String, Folio> folioMap = _getFolios();
			synchronized (this)
	 		{
				folioMap.putAll(temp);
	 		}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
		}
    }

    /**
     * @param modificationKey The model's modification key
     * @param folios The folios to remove from the Library.
     */
    public void removeFolios(ModificationKey modificationKey, List<Folio> folios) {
	    // Removal is allowed if the model's key is valid, or otherwise if every folio accepts the
	    // key. For example, with an invalid model key and an empty list, the loop never runs,
	    // isValid stays false, and the call throws.
	    boolean isValid = validateKey(modificationKey);
	    
	    //Validate against every folio given.
	    if ( ! isValid ) {
	    	for ( Folio folio : folios ) {
	    		isValid = folio.validateKey(modificationKey);
	    		// Stops at the first folio that rejects the key, leaving isValid false.
	    		if ( ! isValid ) { break; }
	    	}
	    }
	    
	    if ( ! isValid ) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
		try {
			List<String> folioIds = new ArrayList<String>();
			//Add Ids to filter list
			for ( Folio folio : folios ) {
				folioIds.add(folio.getId());
			}
			// Loads folios from the database first if needed, so folios read from the database can
			// also be removed.
			SignalingHashMap<String, Folio> folioMap = _getFolios();
			synchronized ( this ) {
				folioMap.removeAll(folioIds);
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
		}
    }
    
    /**
     * Should only be called for all subscriptions at once.
     * @param mKey
     * @param subscriptions
     */
    //TODO: Optimize for adding single entry
    public void addSubscriptions(ModificationKey mKey, List<Subscription> subscriptions) {
    	if ( ! validateKey(mKey) ) {
    		throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    	}
    	
    	Map<SubscriptionHashKey, Subscription> temp =
    			new HashMap<SubscriptionHashKey, Subscription>();
    	for ( Subscription sub : subscriptions ) {
    		// For duplicate hash keys in the argument, the later subscription wins.
    		temp.put(sub.getHashKey(), sub);
    	}
		SignalingHashMap<SubscriptionHashKey, Subscription> subscriptionMap =
				_getSubscriptions();
    	synchronized ( this ) {
    		// The refresh runs inside the same lock. That works because the lock is reentrant and
    		// refreshIsCurrentlySubscribed takes it again.
    		subscriptionMap.putAll(temp);
    		refreshIsCurrentlySubscribed();
    	}
    }

    /**
	 * Should only be called for all subscriptions at once.
	 * @param mKey
	 * @param subscriptions
	 */
	//TODO: Optimize for removing single entry
	public void removeSubscriptions( ModificationKey mKey,
									 List<Subscription> subscriptions ) {
		if ( ! validateKey(mKey) ) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		List<SubscriptionHashKey> hashKeys =
				new ArrayList<SubscriptionHashKey>();
		for ( Subscription sub : subscriptions ) {
			hashKeys.add(sub.getHashKey());
		}
		SignalingHashMap<SubscriptionHashKey, Subscription> subscriptionMap = 
				_getSubscriptions();
		synchronized ( this ) {
			// The active subscription is recomputed after removal, because the removed set may
			// include it.
			subscriptionMap.removeAll(hashKeys);
			refreshIsCurrentlySubscribed();
		}
	}
	
	/**
	 * If no state changing operation is currently in progress, initiates a new update operation.
	 */
	public LibraryUpdate update() {
		// Returns null when a state-changing operation is already running or when the start fails.
		if ( getCurrentStateChangingOperation() == null ) {
			LibraryUpdate update = this._operationFactory.createUpdate(this);
			try {
				update.start(this._executor);
				return update;
			} catch (DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return null;
	}
	
	/**
     * @param username The username of an existing account
     * @param password The password of the account
     */
    public SignIn signIn(final String username, final String password) {
    	// There are three outcomes. With nothing running, sign-in starts now. With a LibraryUpdate
    	// running, the update is cancelled and sign-in is chained onto its removal. With any other
    	// operation running, nothing happens and null is returned.
    	Operation<?> stateChangingOp = getCurrentStateChangingOperation();
    	if ( stateChangingOp == null ) {
    		return _signIn(username, password);
    	}
    	else if ( stateChangingOp instanceof LibraryUpdate ) {
    		_chainedSignInHandler = new Handler<Operation<Void>>() {

				@Override
				public void onDispatch(Operation<Void> removedOp) {
					_signIn(username, password);
					_chainedSignInHandler = null;
				}
			};
			((LibraryUpdate)stateChangingOp).getRemovedSignal()
										    .addOnce(_chainedSignInHandler);
			// The handler is added before cancelling, so the removal event cannot fire before
			// anyone is listening for it.
			stateChangingOp.cancel();
    	}
    	//No sign-in operation was started right away.
    	return null;
    }
	
    private SignIn _signIn(final String username, final String password) {

		// The check is repeated because the chained path calls this later, when another
		// state-changing operation may already have started.
		if ( getCurrentStateChangingOperation() == null ) {
			SignIn signIn = this._operationFactory.createSignIn(username, password);
			// The finish handler is attached before start so that the removal signal cannot be
			// missed.
			signIn.getRemovedSignal().addOnce(_signInFinishedHandler);
			try {
				signIn.start(_executor);
				return signIn;
			} catch (DoubleStartException e) {
			    DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		
		return null;
	}

	/**
     * De-authenticates the user so that future actions will
     * not be able to contact the server.
     * 
     * A library update in progress is cancelled and the sign-out follows
     * once it is removed. Any other state changing operation in progress
     * makes this do nothing.
     */
    public void signOut() {
    	// Follows the same three outcomes as signIn. Sign-out returns nothing, so the caller
    	// cannot tell whether it started.
    	Operation<?> stateChangingOp = getCurrentStateChangingOperation();
    	if ( stateChangingOp == null ) {
    		_signOut();
    	}
    	else if ( stateChangingOp instanceof LibraryUpdate ) {
			((LibraryUpdate)stateChangingOp).getRemovedSignal()
										    .addOnce(_chainedSignOutHandler);
			stateChangingOp.cancel();
    	}
    }
   
	private void _signOut() {
		if ( getCurrentStateChangingOperation() == null ) {
			// The local variable is discarded after start. Progress can be followed through
			// getCurrentOperations and _changedSignal.
			final SignOut signOut = this._operationFactory.createSignOut();

			try {
				signOut.start(_executor);
			} catch (DoubleStartException e) {
			    DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
	}
    
    /**
     * Starts a subscribe operation, suspending a library update in progress first.
     */
    public void subscribe(final String product, final PurchaseResponse response) {
    	Operation<?> stateChangingOp = getCurrentStateChangingOperation();
    	if ( stateChangingOp == null ) {
    		_subscribe(product, response);
    	}
    	else if ( stateChangingOp instanceof LibraryUpdate ) {
    		_chainedSubscribeHandler = new Handler<Operation<Void>>() {

				@Override
				public void onDispatch(Operation<Void> removedOp) {
					_subscribe(product, response);
					_chainedSubscribeHandler = null;
				}
			};
			((LibraryUpdate)stateChangingOp).getRemovedSignal()
										    .addOnce(_chainedSubscribeHandler);
    		// The update is suspended rather than cancelled. The chained subscribe runs when the
    		// update's removed signal fires.
    		stateChangingOp.suspend();
    	}
    }

	private void _subscribe(final String product, final PurchaseResponse response) {
		// This check is repeated for the same reason as in _signIn. When it fails, the subscribe
		// request is silently dropped.
		if ( getCurrentStateChangingOperation() == null ) {
		    Subscribe subscribe = _operationFactory.createSubscribe(this, product, response);
		    subscribe.getRemovedSignal().addOnce(_subscribeFinishedHandler);
		    try {
			    subscribe.start(_executor);
		    } catch (DoubleStartException e) {
		        DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
		    }
		}
	}

	@Override
	public synchronized boolean validateKey(ModificationKey key) {
		// Compares by identity, so an equal-looking key that is not this exact instance is
		// rejected.
		return key == _modificationKey;
	}

	@Override
	public synchronized SignalingMap<String, Operation<?>> getCurrentOperations() {
		return _currentOperations;
	}

	@Override
	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}

	@Override
	public synchronized void registerOperation(Operation<?> operation) {
		List<PropertyChange<LibraryModel>> changeList = null;
		// Only state-changing operations receive the key and cause a change to be dispatched.
		// Other operations are simply tracked by id.
		if ( operation.isStateChanging() ) {
			if ( _currentStateChangingOperation != null ) {
				// Throwing here keeps two state-changing operations from ever overlapping.
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			}
			//Hand the current modification key to the operation
			_currentStateChangingOperation = operation;
			operation.provideKey(_modificationKey);
			changeList = PropertyChange.createList(
					this,
					CURRENT_STATE_CHANGING_OPERATION,
					null,
					_currentStateChangingOperation);
		}
		_currentOperations.put(operation.getId(),operation);
		if (changeList != null) {
			// The dispatch happens while the lock is still held, so handlers run under the model's
			// monitor.
			_changedSignal.dispatch(changeList);
		}
	}

	@Override
	public synchronized void operationComplete(Operation<?> operation) {
		_currentOperations.remove(operation.getId());
		// Completing any other operation only removes it from the map. The key rotates only when
		// the state-changing operation finishes.
		if ( _currentStateChangingOperation == operation ) {
			_currentStateChangingOperation = null;
			// The new key revokes the one held by the finished operation. Any later call that uses
			// the old key throws IllegalArgumentException.
			_modificationKey = new ModificationKey();
			List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList(
					this,
					CURRENT_STATE_CHANGING_OPERATION,
					operation,
					null);
			_changedSignal.dispatch(changeList);
		}
	}
	
	public synchronized String getServerLastModifiedDate() {
		return _serverLastModifiedDate;
	}
	
	public void setServerLastModifiedDate( ModificationKey modificationKey,
										   String dateString ) {
		// The key is validated under one lock acquisition and the write happens under a second
		// one.
		if ( ! validateKey(modificationKey) ) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
		synchronized ( this ) {
			_serverLastModifiedDate = dateString;
		}
	}
	
	public boolean isSignedIn() {
		return _authenticationProvider.isAuthenticated();
	}
	
	public boolean isCurrentlySubscribed() {
		// Loading the subscriptions sets _activeSubscription as a side effect of its refresh.
		if ( !_haveLoadedSubscriptions.get() ) {
			_getSubscriptions();
		}
		
		return (_activeSubscription != null);
	}
	
	private void refreshIsCurrentlySubscribed() {
		SignalingHashMap<SubscriptionHashKey, Subscription> subscriptions =
				_getSubscriptions();
		boolean dispatchChange = false;
		boolean nowCurrentlySubscribed  = false;
		// The lock is taken after _getSubscriptions, so the first-time load runs before this
		// block.
		synchronized ( this ) {
			Collection<Subscription> t = subscriptions.values();
			// The first subscription with a null end date, in map iteration order, becomes the
			// active one. The change handler is moved from the previous active subscription to the
			// new one.
			for ( Subscription sub : t ) {
				if ( sub.getEndDate() == null ) {
					nowCurrentlySubscribed = true;
					if ( _activeSubscription != sub ) {
						if ( _activeSubscription != null ) {
							_activeSubscription.getChangedSignal()
											   .remove(_subscriptionChangedHandler);
						}
						_activeSubscription = sub;
						_activeSubscription.getChangedSignal()
										   .add(_subscriptionChangedHandler);
						
						dispatchChange = true;
					}
					break;
				}
			}
			// When no subscription is open-ended, a previously active subscription is dropped and
			// the change is reported.
			if ( nowCurrentlySubscribed == false && _activeSubscription != null ) {
				_activeSubscription = null;
				dispatchChange = true;
			}
		}
		// The dispatch happens outside the lock, and the old value is taken as the negation of the
		// new one. For example, going from no active subscription to one with a null end date
		// dispatches false then true. Switching from one open subscription to another dispatches
		// the same false then true.
		if ( dispatchChange ) {
			_changedSignal.dispatch(PropertyChange.createList(
					LibraryModel.this,
					IS_CURRENTLY_SUBSCRIBED,
					!nowCurrentlySubscribed,
					nowCurrentlySubscribed));
		}
	}

	/**
	 * Subscriptions are persisted before folios, and the first SQLException stops everything left,
	 * including all folios.
	 */
	public void persist() {
        try {
			for ( Subscription sub : _getSubscriptions().values() ) {
			    sub.persist();
			}
			for ( Folio folio : _getFolios().values() ) {
			    folio.persist();
			}
		} catch (SQLException e) {
			DpsLog.e(	DpsLogCategory.DATABASE,
						e,
						"Error when trying to persist LibraryModel state to database");
		}
	}

}
