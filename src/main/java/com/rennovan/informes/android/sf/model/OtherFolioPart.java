package com.rennovan.informes.android.sf.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * A part of a folio that is not an article, such as resources the articles share.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<OtherFolioPart, String> _dao = null;

	public static Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	/**
	 * Used by ORMLite and FolioFactory.
	 */
	OtherFolioPart() {
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException {
		return getDao();
	}
}
