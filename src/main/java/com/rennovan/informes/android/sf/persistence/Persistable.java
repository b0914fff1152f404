/*
 * Contract for objects that save or remove themselves in storage; both operations may throw
 * SQLException.
 */
package com.rennovan.informes.android.sf.persistence;

import java.sql.SQLException;

public interface Persistable {
    void persist() throws SQLException;

    void unpersist() throws SQLException;
}
