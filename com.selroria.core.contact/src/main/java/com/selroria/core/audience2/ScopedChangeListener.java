package com.selroria.core.audience2;

import com.selroria.common.storage.StorageTask;

/**
 * Constructing it registers it in storage.openTransactions. close() unregisters it and then
 * triggers notifyChanges with its label.
 */
class ScopedChangeListener implements StorageTask
{
    private final String label;
    final AudienceStorage storage;

    public ScopedChangeListener(AudienceStorage storage, String label)
    {
        this.storage = storage;

        // Registered under the list's lock before the constructor returns.
        synchronized (storage.openTransactions)
        {
            storage.openTransactions.add(this);
        }

        this.label = label;
    }

    public void close()
    {
        synchronized (storage.openTransactions)
        {
            storage.openTransactions.remove(this);
        }

        // Notification runs outside the lock. Calling close twice notifies twice.
        storage.notifyChanges(label);
    }
}
