/*
 * Immutable pairing of a list of pending changes with the reason for the notification.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.core.storage.ChangeBatch;

import java.util.ArrayList;
import java.util.Collection;

class ChangeBatchImpl implements ChangeBatch {

  private final ArrayList changes;

  private final String reason;

  public ChangeBatchImpl(ArrayList changes, String reason) {
    // Holds the caller's list itself. The storage then moves on to a new list, so this one is not
    // changed afterwards.
    this.changes = changes;
    this.reason = reason;
  }

  public Collection getChanges() {
    return changes;
  }

  public String getReason() {
    return reason;
  }

}
