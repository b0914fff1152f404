/*
 * Looks up one object by id; PersistenceUtils skips null results.
 */
package com.rennovan.informes.android.sf.library.operation;

import java.sql.SQLException;

public interface Queryable<T>
{
    public T queryForId(String partId) throws SQLException;
}
