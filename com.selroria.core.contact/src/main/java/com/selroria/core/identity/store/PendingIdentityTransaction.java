/*
 * Registers itself in the registry's open_transactions while it is open; on close it unregisters
 * and flushes queued changes to listeners under its source name.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.StorageTask;

class PendingIdentityTransaction implements StorageTask {
  public PendingIdentityTransaction(PendingIdentityRegistry registry, String source_name) {
    this.registry = registry;
    synchronized(registry.open_transactions) {
      registry.open_transactions.add(this);
    }
    this.source_name = source_name;
  }

  public void close() {
    synchronized(registry.open_transactions) {
      registry.open_transactions.remove(this);
    }
    // Notification happens after the lock on open_transactions has been released.
    registry.notifyChanges(source_name);
  }

  private final String source_name;
  final PendingIdentityRegistry registry;
}
