// Stand-in for the maker's storage library (com.selroria.common.storage.locator): the storages of
// the program, registered at the program's start and found by name.
package com.selroria.common.storage.locator;

import com.selroria.common.storage.Storable;
import com.selroria.common.storage.StorageException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageLocator {

    private static final Map storages = new ConcurrentHashMap();

    private StorageLocator() {
    }

    /** Registers the storage under its name (getStorageName), replacing one of that name. */
    public static void register(Storable storage) {
        storages.put(storage.getStorageName(), storage);
    }

    /** Forgets every registered storage (the program's stop). */
    public static void clear() {
        storages.clear();
    }

    /**
     * The storage registered under that name.
     *
     * @throws StorageException when none is
     */
    public static Object getStorage(String name) throws StorageException {
        Object storage = storages.get(name);
        if (storage == null) {
            throw new StorageException("No storage registered as " + name);
        }
        return storage;
    }
}
