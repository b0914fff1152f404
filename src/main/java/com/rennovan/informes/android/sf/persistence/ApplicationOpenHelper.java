/*
 * ORMLite SQLite open helper for the app database, set up from a raw config resource. The
 * constructor allows a single live instance: the first one registers two custom data persisters,
 * and any later one undoes its count and throws IllegalStateException. onCreate does nothing, so
 * no tables are created at this point. onUpgrade hands schema changes to the injected
 * UpgradeHelper.
 */
package com.rennovan.informes.android.sf.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.persistence.datatypes.FolioPartType;
import com.rennovan.informes.android.sf.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "com.rennovan.informes.android.sf.db";
	/**
	 * Raising this value makes onUpgrade receive the old and the new version.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final AtomicInteger _instanceCount = new AtomicInteger(0);

	@Inject
	UpgradeHelper _upgradeHelper;

	@Inject
	public ApplicationOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		// The first construction increments the count to 1, and 1 - 1 = 0, so it passes. A second
		// increments to 2, gives 1, decrements back to 1 and throws. The superclass constructor
		// has already run by the time the check happens.
		if(0 != (_instanceCount.incrementAndGet() - 1)) {
			_instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
		} else {
			// Registration happens only for the first instance, so each persister is registered
			// just once.
			DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
			DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Depends on _upgradeHelper having been injected before the database is upgraded.
		_upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
	}

}
