// Stand-in for the maker's storage library (com.selroria.common.storage): the unchecked error of a
// storage, written from its callers.
package com.selroria.common.storage;

public class StorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }
}
