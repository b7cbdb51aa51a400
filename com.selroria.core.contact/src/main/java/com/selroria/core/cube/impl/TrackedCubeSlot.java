/*
 * Wraps a ComPriority and reports each change to its owning ComPriorityStorage through fireChange,
 * as ADDED, CHANGED or REMOVED. The lifecycle runs in order. Construction may fire ADDED. Setters
 * fire CHANGED. setElement(null) marks the slot as being removed and fires REMOVED. setDeleted
 * then drops the element without firing anything. Getters return -1 whenever no element is held.
 * The dirty flag is only stored here, for callers to set and read.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.ComPriorityRef;
import com.selroria.core.cube.storage.ComPriorityStorage;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

public class TrackedCubeSlot implements ComPriorityRef {
  private static final Logger logger = Logger.getLogger(TrackedCubeSlot.class);

  /**
   * Null after setDeleted, or when constructed with null. Getters then return -1.
   */
  private ComPriority element;
  /**
   * True from setElement(null) until setDeleted. While it is set, exists() is false and setters
   * refuse, but getters still read the kept element.
   */
  private boolean myIsBeingRemoved;
  /**
   * Receives every event, with this slot passed as the source.
   */
  private final ComPriorityStorage owner;

  /**
   * No method here sets this except setDirty, so callers own its meaning.
   */
  private boolean dirty = false;

  /**
   * With beingCreated true, ADDED reaches the owner before the constructor returns.
   */
  public TrackedCubeSlot(ComPriorityStorage owner, ComPriority element, boolean beingCreated) {
    this.element = element;
    this.owner = owner;

    if (beingCreated) {
      notifyCreated();
    }
  }

  /**
   * Null fires REMOVED and marks removal but keeps the element. A new element fires CHANGED only
   * if it is not equal to the old one. A null old element always counts as a change.
   */
  public void setElement(ComPriority element) {
    if (element == null) {
      notifyRemoved();
      return;
    }

    ComPriority oldElement = this.element;
    this.element = element;

    if (!this.element.equals(oldElement)) {
      notifyUpdated();
    }
  }

  public ComPriority getElement() {
    return element;
  }

  /**
   * False both during removal and after deletion. Only a held element with no pending removal
   * counts as existing.
   */
  public boolean exists() {
    if (element == null) {
      return false;
    }

    return !myIsBeingRemoved;
  }

  /**
   * A stored id of -1 cannot be told apart from the missing-element case.
   */
  public int getId() {
    if (element == null) {
      return -1;
    }

    return element.getId();
  }

  /**
   * No-op with an error log when the slot does not exist. Otherwise CHANGED fires on every call,
   * even for an equal value.
   */
  public void setId(int id) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setId(id);
    notifyUpdated();
  }

  /**
   * Reads straight from the element even while removal is pending, because only a null element
   * yields -1.
   */
  public int getMinPriority() {
    if (element == null) {
      return -1;
    }

    return element.getMinPriority();
  }

  public void setMinPriority(int minPriority) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setMinPriority(minPriority);
    notifyUpdated();
  }

  public int getOrder() {
    if (element == null) {
      return -1;
    }

    return element.getOrder();
  }

  public void setOrder(int order) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setOrder(order);
    notifyUpdated();
  }

  public int getMaxPriority() {
    if (element == null) {
      return -1;
    }

    return element.getMaxPriority();
  }

  public void setMaxPriority(int maxPriority) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setMaxPriority(maxPriority);
    notifyUpdated();
  }

  public int getPriority() {
    if (element == null) {
      return -1;
    }

    return element.getPriority();
  }

  public void setPriority(int priority) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setPriority(priority);
    notifyUpdated();
  }

  /**
   * Fires no event. Clearing the flag means a later setElement with a non-null value makes the
   * slot exist again. That call fires CHANGED, because no object equals null.
   */
  public void setDeleted() {
    element = null;
    myIsBeingRemoved = false;
  }

  private void notifyCreated() {
    fireEvent(ChangeType.ADDED);
  }

  private void notifyUpdated() {
    fireEvent(ChangeType.CHANGED);
  }

  /**
   * The flag is set before the event fires, so listeners that handle REMOVED already see exists()
   * return false.
   */
  private void notifyRemoved() {
    myIsBeingRemoved = true;
    fireEvent(ChangeType.REMOVED);
  }

  private void fireEvent(ChangeType changeType) {
    owner.fireChange(this, changeType);
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
