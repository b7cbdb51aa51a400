/*
 * Contract for keyset persistence combined with change notification. Callers load, add, update and
 * remove keysets by id. Records returned by addKeyset report their own edits back through
 * recordChange, which the storage passes on to registered listeners.
 */
package com.selroria.core.keyset;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.Storable;
import com.selroria.core.keyset.impl.KeysetRecord;
import com.selroria.core.model.ChangeType;

/**
 * The storage interface for keyset storage.
 */
public interface KeysetStorage extends Storable {

    public static final String STORAGE_NAME = "KeysetStorage";

    Keyset getKeyset(int keysetId);

    Keyset addKeyset(Keyset kset);

    void updateKeyset(Keyset kset);

    void removeKeyset(Keyset kset);

    void registerListener(KeysetListener listener);

    void unregisterListener(KeysetListener listener);

    void recordChange(KeysetRecord record, ChangeType chgActionCode);
}
