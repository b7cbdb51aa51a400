/*
 * Wraps a Device and reports its life cycle to the owning DeviceStorage. Building it with created
 * set fires ADDED, the setters and a different replacement element fire CHANGED, and
 * setElement(null) fires REMOVED. After REMOVED, exists() is false while the old device is still
 * held, so the setters log an error instead of changing it. A later setDeleted drops the element
 * and clears the removal flag. The dirty flag is kept apart and no event changes it.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.Device;
import com.selroria.core.cube.DeviceRef;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

public class DeviceEntry implements DeviceRef {

  /**
   * Logging object
   */
  private static final Logger logger = Logger.getLogger(DeviceEntry.class);

  /**
   * A reference to the wrapped element.
   */
  private Device element;

  /**
   * Keeps track of whether the entry has removed itself yet or not
   */
  private boolean myIsBeingRemoved;

  private final DeviceStorage deviceStorage;
  
  private boolean dirty = false;

  public DeviceEntry(DeviceStorage deviceStorage, Device item, boolean created) {
    element = item;
    this.deviceStorage = deviceStorage;
    if (created) {
      fireCreated();
    }
  }

  public void setElement(Device item) {
    if (item == null) {
      fireDeleted();
    } else {
      Device oldItem = element;
      element = item;
      // equals is called on the new item, so replacing a null element counts as a change, while an
      // equal replacement fires nothing.
      if (!element.equals(oldItem)) {
        fireModified();
      }
    }
  }

  public Device getElement() {
    return element;
  }

  /**
   * Returns false once setElement(null) has fired REMOVED, even though getElement still returns
   * the old device, and also after setDeleted has cleared it.
   */
  public boolean exists() {
    if (element == null) {
      return false;
    } else {
      return !myIsBeingRemoved;
    }
  }

  /**
   * -1 means there is no element, either after setDeleted or when the entry was built with null.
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

  public int getType() {
    if (element == null) {
      return -1;
    } else {
      return element.getType();
    }
  }

  public void setType(int type) {
    if (!exists()) {
      logger.error(
          MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
    } else {
      element.setType(type);
      fireModified();
    }
  }

  /**
   * Resets the removal flag along with the element, so exists() stays false only because the
   * element is now null.
   */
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

  private void fireDeleted() {
    myIsBeingRemoved = true;
    fireEvent(ChangeType.REMOVED);
  }
  
  private void fireEvent(ChangeType changeType) {
    deviceStorage.fireChange(this, changeType);
  }
  
  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
