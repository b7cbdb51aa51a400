/*
 * Wraps a Disposition (id, label and icon name) and turns each change into an event on the owning
 * DispositionStorage. The constructor fires ADDED when created is true, and setElement fires
 * REMOVED for null or CHANGED for a non-equal item. Between setElement(null) and setDeleted the
 * entry keeps the old element but reports that it does not exist, so setId, setLabel and
 * setIconName only log an error. The dirty flag is set and read by callers and is independent of
 * these events.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.DispositionRef;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

public class DispositionEntry implements DispositionRef {

  /**
   * Logging object
   */
  private static final Logger logger = Logger
      .getLogger(DispositionEntry.class);

  /**
   * A reference to the wrapped element.
   */
  private Disposition element;

  /**
   * Keeps track of whether the entry has removed itself yet or not
   */
  private boolean myIsBeingRemoved;

  private final DispositionStorage dispositionStorage;

  private boolean dirty = false;

  public DispositionEntry(DispositionStorage dispositionStorage,
      Disposition item, boolean created) {
    element = item;
    this.dispositionStorage = dispositionStorage;
    if (created) {
      fireCreated();
    }
  }

  public void setElement(Disposition item) {
    if (item == null) {
      fireDeleted();
    } else {
      Disposition oldItem = element;
      element = item;
      // For example, swapping in an item equal to the current one sends no CHANGED event, while
      // any item replacing a null element does.
      if (!element.equals(oldItem)) {
        fireModified();
      }
    }
  }

  public Disposition getElement() {
    return element;
  }

  public boolean exists() {
    if (element == null) {
      return false;
    } else {
      return !myIsBeingRemoved;
    }
  }

  /**
   * The getters read the element even while it is marked as being removed, and fall back to -1 or
   * null only once it is cleared.
   */
  public int getId() {
    if (element == null) {
      return -1;
    } else {
      return element.getId();
    }
  }

  public void setId(int id) {
    if (!exists()) {
      logger.error(
          MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
    } else {
      element.setId(id);
      fireModified();
    }
  }

  public String getLabel() {
    if (element == null) {
      return null;
    } else {
      return element.getLabel();
    }
  }

  public void setLabel(String label) {
    if (!exists()) {
      logger.error(
          MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
    } else {
      element.setLabel(label);
      fireModified();
    }
  }

  public String getIconName() {
    if (element == null) {
      return null;
    } else {
      return element.getIconName();
    }
  }

  /**
   * Every successful setter fires CHANGED, even when the new value equals the old one.
   */
  public void setIconName(String iconName) {
    if (!exists()) {
      logger.error(
          MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
    } else {
      element.setIconName(iconName);
      fireModified();
    }
  }

  public void setDeleted() {
    element = null;
    myIsBeingRemoved = false;
  }

  private void fireCreated() {
    fireEvent(ChangeType.ADDED);
  }

  private void fireModified() {
    fireEvent(ChangeType.CHANGED);
  }

  /**
   * The flag is raised before the event goes out, so storage code reacting to REMOVED already sees
   * exists() as false.
   */
  private void fireDeleted() {
    myIsBeingRemoved = true;
    fireEvent(ChangeType.REMOVED);
  }
  
  private void fireEvent(ChangeType changeType) {
    dispositionStorage.fireChange(this, changeType);
  }
  
  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
