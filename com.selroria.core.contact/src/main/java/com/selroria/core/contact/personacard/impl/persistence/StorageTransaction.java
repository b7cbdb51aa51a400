/*
 * Holds back change notifications: constructing one registers it in the owner's
 * activeTransactions, and close removes it and calls flushChanges with its reason, which delivers
 * only once no transaction remains open.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.StorageTask;

class StorageTransaction
  implements StorageTask
{
  final SqlPersonaCardStorage owner;
  private final String        reason;

  public StorageTransaction(SqlPersonaCardStorage owner, String reason)
  {
    this.owner = owner;
    synchronized (owner.activeTransactions)
    {
      owner.activeTransactions.add(this);
    }
    this.reason = reason;
  }

  public void close()
  {
    synchronized (owner.activeTransactions)
    {
      owner.activeTransactions.remove(this);
    }
    owner.flushChanges(this.reason);
  }
}
