/*
 * Tracks open storage transactions: each handle registers itself with its DefaultMessageBoxStorage
 * when created and unregisters when closed.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;

class TransactionHandle implements StorageTask {
    final DefaultMessageBoxStorage owner;

    public TransactionHandle(DefaultMessageBoxStorage storage) {
        owner = storage;
        // Locks the shared collection itself, as close does, so add and remove never race.
        synchronized (this.owner.openTransactions) {
            this.owner.openTransactions.add(this);
        }
    }

    // Flushes the owning storage once the last open transaction has been closed.
    public void close() {
        boolean empty = false;
        synchronized (this.owner.openTransactions) {
            this.owner.openTransactions.remove(this);
            if (this.owner.openTransactions.isEmpty()) {
                empty = true;
            }
        }
        // Flush runs outside the lock, so other handles can open or close meanwhile; a
        // StorageException is rethrown unchecked.
        if (empty) {
            try {
                this.owner.flush();
            } catch (StorageException thx) {
                throw new RuntimeException(thx);
            }
        }
    }
}
