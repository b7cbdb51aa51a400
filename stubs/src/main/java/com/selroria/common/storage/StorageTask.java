// Stand-in for the maker's storage library (com.selroria.common.storage): a change scope or lock
// that a storage hands out (Storable.createTransaction) and the caller closes.
package com.selroria.common.storage;

public interface StorageTask {

    /** Ends the scope; the storage does what the scope held back (events, a flush ...). */
    void close();
}
