// Stand-in for the maker's storage library (com.selroria.common.storage): a storage that is
// registered by name (StorageLocator), given the handle of its tables, reloaded, stored and
// flushed, and that opens change scopes.
package com.selroria.common.storage;

import com.selroria.common.storage.db.jdbc.StorageHandle;

public interface Storable {

    /** The name the storage is registered and looked up under, e.g. "ContactStorage". */
    String getStorageName();

    /** Sets the handle of the storage's tables (the storage casts it to its own backend). */
    void setStorage(StorageHandle handle);

    /** Opens a change scope that the caller closes. */
    StorageTask createTransaction(String description);

    /** Reads the storage from its tables again (creating them when missing). */
    void reload();

    /** Writes what the storage holds back to its tables. */
    void store();

    /** Writes the changed objects. */
    void flush();
}
