// Stand-in for the maker's storage library (com.selroria.common.storage.backend): a storage's
// backend (a StorageHandle over its tables) as its front storage (the Storable) calls it. One
// method a purpose; each backend runs them as tasks on its handle.
package com.selroria.common.storage.backend;

import com.selroria.common.storage.ParseException;

import java.sql.SQLException;

public interface StorageBackend {

    /** Creates the storage's tables when they are missing and records the storage's version. */
    void createTables() throws SQLException;

    /** Inserts one new object (the backend's own type); its id is set from the new row. */
    void insert(Object item) throws SQLException;

    /** Writes the changed objects of the set. */
    void updateAll(DirtySet dirty) throws SQLException;

    /** Loads every stored object, handing each to the sink. */
    void loadAll(MetricsSink sink) throws SQLException, ParseException;

    /** Loads the object (or the rows) of one id, handing each to the sink. */
    void loadById(int id, MetricsSink sink) throws SQLException;

    /** Deletes the object of that id. */
    void remove(int id) throws SQLException;
}
