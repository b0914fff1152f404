package com.rennovan.informes.android.sf.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.persistence.Persistable;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.persistence.PostConstruct;
import com.rennovan.informes.android.sf.purchasing.Receipt;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ModificationKey;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A subscription period bought in the store, made from its receipt. It is current while it has no
 * end date. The library model holds the subscriptions, so changes need the library model's key.
 */
@DatabaseTable
public class Subscription implements Persistable, PostConstruct {
	public static final String ID = "id";
	public static final String PRODUCT_ID = "productId";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";

	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Subscription, String> _dao = null;

	@Inject
	LibraryModel _libraryModel;
	@Inject
	SignalFactory _signalFactory;

	/**
	 * Made from the product id and the start date, so a subscription stored twice keeps one row.
	 */
	@DatabaseField(columnName = ID, id = true)
	private String _id;
	@DatabaseField(columnName = PRODUCT_ID)
	private String _productId;
	@DatabaseField(columnName = START_DATE)
	private Date _startDate;
	@DatabaseField(columnName = END_DATE)
	private Date _endDate;

	private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;
	private boolean _hasPostConstructed = false;

	/**
	 * Identifies a subscription period: its product and its start date.
	 */
	public static class SubscriptionHashKey {
		private final String _productId;
		private final Date _startDate;

		public SubscriptionHashKey(String productId, Date startDate) {
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof SubscriptionHashKey)) {
				return false;
			}
			SubscriptionHashKey other = (SubscriptionHashKey) o;
			return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_productId, _startDate);
		}

		@Override
		public String toString() {
			return _productId + ":" + (_startDate == null ? "" : String.valueOf(_startDate.getTime()));
		}
	}

	public static Dao<Subscription, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Subscription.class);
		}
		return _dao;
	}

	/**
	 * Used by ORMLite and FolioFactory.
	 */
	Subscription() {
	}

	/**
	 * Takes the product and the period from a subscription receipt.
	 */
	void initialize(Receipt receipt) {
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;
		_id = getHashKey().toString();
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	public SubscriptionHashKey getHashKey() {
		return new SubscriptionHashKey(_productId, _startDate);
	}

	/**
	 * Null while the subscription is current.
	 */
	public synchronized Date getEndDate() {
		return _endDate;
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
		return _changedSignal;
	}

	/**
	 * Takes the end date of a newer receipt for the same period.
	 *
	 * @return true if the end date changed
	 */
	public boolean updateWith(ModificationKey key, Receipt receipt) {
		if (!_libraryModel.validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		Date oldEndDate;
		synchronized (this) {
			oldEndDate = _endDate;
			if (Objects.equal(oldEndDate, receipt.subscriptionEndDate)) {
				return false;
			}
			_endDate = receipt.subscriptionEndDate;
		}
		if (_changedSignal != null) {
			_changedSignal.dispatch(PropertyChange.createList(this, END_DATE, oldEndDate, receipt.subscriptionEndDate));
		}
		return true;
	}

	@Override
	public void persist() throws SQLException {
		getDao().createOrUpdate(this);
	}

	@Override
	public void unpersist() throws SQLException {
		getDao().delete(this);
	}
}
