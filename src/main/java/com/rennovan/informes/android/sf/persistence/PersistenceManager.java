package com.rennovan.informes.android.sf.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A simple persistence manager built on top of ORMLite for accessing the on disk database.
 */

@Singleton
public class PersistenceManager {
    @Inject
    ModelObjectCache _modelObjectCache;
    
    @Inject
    ApplicationOpenHelper _helper;
    
    @Inject
    public PersistenceManager() {
        // Present as a singleton
    }

    /**
     * Creates the table if missing on every call, then attaches the shared ModelObjectCache so
     * objects read through any DAO get injection and postConstruct through ModelObjectCache.put.
     */
    public <T, ID> Dao<T, ID> createDao(Class<T> type, Class<ID> keyType) throws SQLException {
        ConnectionSource connectionSource = _helper.getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, type);
        Dao<T, ID> dao = DaoManager.createDao(connectionSource, type);
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

    /**
     * Create a Dao with a String key type
     */
    public <T> Dao<T, String> createDao(Class<T> type) throws SQLException {
        return createDao(type, String.class);
    }
}
