/*
 * Implements KeysetStorage on top of JdbcKeysetStorage and turns each SQLException into a
 * StorageException. Keysets added here come back wrapped in KeysetRecord, whose setters call
 * recordChange, and each change is delivered at once to registered listeners. Record edits are
 * only announced, not written; callers persist them with updateKeyset. The storage handle must be
 * set, by the constructor or by setStorage, before any data call.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.keyset.KeysetListener;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.keyset.impl.KeysetRecord;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class JdbcKeysetRegistry extends AbstractEventListenerRegistry implements KeysetStorage {

    /**
     *  Storage to which the keyset data such as public/private keys is persisted.
     */
    private JdbcKeysetStorage storage;
    /**
     *  Changes not yet passed to the listeners.
     */
    private ArrayList pending;

    public JdbcKeysetRegistry(JdbcKeysetStorage keysetStorage) {
        storage = keysetStorage;
        pending = new ArrayList();
    }

    /**
     * Leaves storage null until setStorage is called.
     */
    public JdbcKeysetRegistry() {
        this(null);
    }

    public Keyset getKeyset(int keysetId) {
        KeysetBuilder tempkeyset = new KeysetBuilder();
        try {
            // When no row matches, the sink is never called and the builder is returned as
            // constructed rather than null.
            storage.loadKeyset(keysetId, new KeysetCopyCallback(this, tempkeyset));
        } catch (SQLException e) {
            throw new StorageException(e);
        }
        return tempkeyset;
    }

    public Keyset addKeyset(Keyset kset) {
        try {
            // The insert sets kset's id first, so the record built next reports the new id. The
            // record's constructor then fires ADDED, which notifies listeners before this method
            // returns.
            storage.insertKeyset(kset);
        } catch (SQLException e) {
            throw new StorageException(e);
        }
        return new KeysetRecord(this, kset, true);
    }

    public void updateKeyset(Keyset kset) {
        try {
            storage.updateKeyset(kset);
        } catch (SQLException e) {
            throw new StorageException(e);
        }
    }

    public void removeKeyset(Keyset kset) {
       if (kset != null) {
            try {
                storage.remove(kset.getId());
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                throw new StorageException(sqle.getMessage());
            }
            // Only KeysetRecord instances announce removal: setKeyset(null) fires REMOVED, and
            // flushChanges then calls setDeleted. If the delete fails, the exception above leaves
            // the record untouched.
            if (kset instanceof KeysetRecord) {
                ((KeysetRecord)kset).setKeyset(null);
            }
        }
    }

    private void createTables() throws SQLException {
        storage.createTables();
    }

    public void store() {
    }

    public void flush() {
    }

    /**
     * Creates the keyset table only if it is missing, then records the storage version.
     */
    public void reload() {
        try {
            createTables();
        } catch (SQLException e) {
            throw new StorageException(e);
        }
    }

    public StorageTask createTransaction(String str) {
        return null;
    }

    public void registerListener(KeysetListener kl) {
        addListener(kl);
    }
    public void unregisterListener(KeysetListener kl) {
        removeListener(kl);
    }

    public void recordChange(KeysetRecord record, ChangeType chgActionCode) {
        pending.add(new PendingChange(record, chgActionCode));
        record.setDirty(true);
        flushChanges(null);
    }
    private void flushChanges(String from) {
        // Every call made here passes null, so change sets are always labelled Manual.
        if (pending != null && !pending.isEmpty()) {
            if (from == null) from = "Manual";
            ChangeSetImpl changes = new ChangeSetImpl(pending, from);
            notifyListeners(new ChangeNotifier(this,changes));

            // This runs after notification, so listeners of a REMOVED change still see the
            // record's keyset. For example, when id 5 is removed, listeners see getId() return 5,
            // and it returns -1 afterwards.
            for (Iterator it = pending.iterator() ; it.hasNext() ; ) {
                PendingChange change = (PendingChange)it.next();
                if (change.getAction() == ChangeType.REMOVED) {
                    change.getRecordRef().setDeleted();
                }
            }
            // A fresh list is started because the delivered ChangeSetImpl still references the old
            // one.
            pending = new ArrayList();
        }
    }

    public String getStorageName() {
        return STORAGE_NAME;
    }

    public void setStorage(StorageHandle sh) {
        // Any StorageHandle other than JdbcKeysetStorage fails here with a ClassCastException.
        storage = (JdbcKeysetStorage)sh;
    }
}
