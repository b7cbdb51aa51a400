/*
 * Immutable pairing of a keyset record with the change type it reported, queued by the registry
 * until listeners are notified.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.core.keyset.KeysetChange;
import com.selroria.core.keyset.impl.KeysetRecord;
import com.selroria.core.model.ChangeType;

class PendingChange implements KeysetChange {
    private final KeysetRecord record;
    private final ChangeType action;

    public PendingChange(KeysetRecord kr, ChangeType ct) {
        record = kr;
        action = ct;
    }

    public KeysetRecord getRecord() {
        return record;
    }

    /**
     * Package-level twin of getRecord, used by the registry to call setDeleted.
     */
    KeysetRecord getRecordRef() {
        return record;
    }
    public ChangeType getAction() {
        return action;
    }

}
