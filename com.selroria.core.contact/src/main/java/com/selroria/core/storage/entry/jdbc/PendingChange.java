/*
 * One queued change: the affected tracked record and whether it was added, changed or removed.
 * AbstractOperationalStorage creates it in recordChange and reads it after dispatch to find the
 * records to clear.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.core.model.ChangeType;
import com.selroria.core.storage.StorageEvent;
import com.selroria.core.storage.entry.TrackedRecord;

class PendingChange implements StorageEvent {

  //------------------------------------------------
  // ATTRIBUTES
  //------------------------------------------------
  private final TrackedRecord record;
  private final ChangeType kind;
  
  //------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------
  public PendingChange(TrackedRecord record, ChangeType kind) {
    this.record = record;
    this.kind = kind;
  }
  
  //------------------------------------------------
  // METHODS
  //------------------------------------------------
  
  public TrackedRecord getRecord() {
    return record;
  }

  /**
   * Returns the same object as getRecord. The storage uses this name when it clears removed
   * records.
   */
  public TrackedRecord getTrackedRecord() {
    return record;
  }

  public ChangeType getKind() {
    return this.kind;
  }


}
