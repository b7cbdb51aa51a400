/*
 * Wraps a Record and reports each add, change and removal to the owning OperationalStorage through
 * recordChange. The storage queues the change, sets the dirty flag and notifies its listeners
 * straight away. For a removal it then calls setDeleted, which drops the wrapped record. Between
 * fireDeleted and setDeleted, listeners still see the record, but exists() already returns false.
 */
package com.selroria.core.storage.entry;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.storage.OperationalStorage;
import com.selroria.core.storage.Record;

import org.apache.log4j.Logger;

public class TrackedRecord implements NodeRecord {

  //------------------------------------------------
  // CONSTANT
  //------------------------------------------------
  private static final long serialVersionUID = 4840552713471968812L;
  private static final Logger logger = Logger
      .getLogger(TrackedRecord.class);

  //------------------------------------------------
  // ATTRIBUTES
  //------------------------------------------------
  /** implementing record */
  private Record record;
  /**
   * Receives every change this wrapper fires. recordChange runs synchronously inside the setter
   * that caused it.
   */
  private final OperationalStorage storage;
  /**
   * Only the storage sets this, to true, when it records a change. No code shown here sets it back
   * to false.
   */
  private boolean dirty = false;
  /**
   * True from fireDeleted until setDeleted, so exists() is false while the REMOVED notification
   * runs.
   */
  private boolean myIsBeingRemoved;

  //------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------
  public TrackedRecord(OperationalStorage storage,
                         Record record,
                         boolean alreadyExists) {
    this.record = record;
    this.storage = storage;
    // insertRecord passes true, so a newly inserted row fires ADDED before the constructor
    // returns.
    if (alreadyExists)
      fireAdded();
  }
  
  //------------------------------------------------
  // METHODS
  //------------------------------------------------
  public void replaceRecord(Record newRecord) {
    // A null replacement means removal. It fires REMOVED and leaves the old record in place until
    // the storage calls setDeleted.
    if (newRecord == null) {
      fireDeleted();
      return;
    }  
    
    Record oldRecord = this.record;
    this.record = newRecord;
    // CHANGED fires only when the new record is not equal to the old one.
    if (!this.record.equals(oldRecord))
      fireUpdated();
  }

  public Record getRecord() {
    return record;
  }
  
  public boolean exists() {
    // A wrapper counts as existing only while it holds a record that is not in the middle of a
    // removal.
    if (record == null) return false;
    else
    return !myIsBeingRemoved;
  }

/* (non-Javadoc)
 * @see com.selroria.core.storage.Record#getData()
 **/
public String getData() {
  if (record == null) return null;
  else
  return record.getData();
}

/* (non-Javadoc)
 * @see com.selroria.core.storage.Record#setData(java.lang.String)
 */
public void setData(String value) {
  // Writes are refused, and only logged, once removal has begun or finished.
  if (!exists()) {
    logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
    return;
  }
  record.setData(value);
  // CHANGED fires even when the value is unchanged.
  fireUpdated();
}

/**
 * Called by the storage after the REMOVED batch is sent. It clears both the record and the flag,
 * and exists() then stays false because the record is null.
 */
public void setDeleted()  {
  this.record = null;
  myIsBeingRemoved = false;
}

private void fireAdded() {
  fireChange(ChangeType.ADDED);
}

private void fireUpdated() {
  fireChange(ChangeType.CHANGED);
}

private void fireDeleted() {
  myIsBeingRemoved = true;
  fireChange(ChangeType.REMOVED);
}

/**
 * Any exception thrown by a listener comes back through here into the setter that triggered the
 * change.
 */
private void fireChange(ChangeType changeType) {
  storage.recordChange(this, changeType);
}

public String getKey() {
  if (this.record == null) return null;
  else
    return this.record.getKey();
}

/**
 * Returns the object as an embedded XML string.
 */
public String toXml() {
  if (record == null) return null;
  else  
    return record.toXml();
}

public boolean isDirty() {
  return dirty;
}

public void setDirty(boolean dirtyAttribute) {
  this.dirty = dirtyAttribute;
}

}
