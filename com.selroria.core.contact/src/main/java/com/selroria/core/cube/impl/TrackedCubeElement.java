package com.selroria.core.cube.impl;

import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.ComMetricsRef;
import com.selroria.core.cube.storage.ComMetricsStorage;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

/**
 * Wraps a ComMetrics held for a ComMetricsStorage and reports each change to that owner through
 * fireChange. The dirty flag is only stored here; nothing in this class sets it.
 */
public class TrackedCubeElement implements ComMetricsRef {
  private static final Logger logger = Logger.getLogger(TrackedCubeElement.class);

  private ComMetrics element;
  private boolean myIsBeingRemoved;
  private final ComMetricsStorage owner;

  private boolean dirty = false;

  /**
   * With beingCreated true, the owner receives ADDED from inside the constructor, before the
   * caller has the reference.
   */
  public TrackedCubeElement(ComMetricsStorage owner, ComMetrics element, boolean beingCreated) {
    this.element = element;
    this.owner = owner;

    if (beingCreated) {
      notifyCreated();
    }
  }

  /**
   * Null starts removal: the removal flag is set and REMOVED fires, but the current element is
   * kept. A non-null element fires CHANGED only when it differs from the previous one by equals.
   * The new element's equals is the one called, so a null previous element counts as a change.
   */
  public void setElement(ComMetrics element) {
    if (element == null) {
      notifyRemoved();
      return;
    }

    ComMetrics oldElement = this.element;
    this.element = element;

    if (!this.element.equals(oldElement)) {
      notifyUpdated();
    }
  }

  public ComMetrics getElement() {
    return element;
  }

  /**
   * False once the element is null or removal has started, even though getElement still returns
   * the old element during removal.
   */
  public boolean exists() {
    if (element == null) {
      return false;
    }

    return !myIsBeingRemoved;
  }

  /**
   * Getters return -1 when no element is held, which cannot be told apart from a stored -1.
   */
  public int getId() {
    if (element == null) {
      return -1;
    }

    return element.getId();
  }

  /**
   * Setters on a wrapper that does not exist only log and return. Otherwise every call fires
   * CHANGED, even when the value is unchanged.
   */
  public void setId(int id) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setId(id);
    notifyUpdated();
  }

  public int getDeviceId() {
    if (element == null) {
      return -1;
    }

    return element.getDeviceId();
  }

  public void setDeviceId(int deviceId) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setDeviceId(deviceId);
    notifyUpdated();
  }

  public int getRtp() {
    if (element == null) {
      return -1;
    }

    return element.getRtp();
  }

  public void setRtp(int rtp) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setRtp(rtp);
    notifyUpdated();
  }

  public int getChannelId() {
    if (element == null) {
      return -1;
    }

    return element.getChannelId();
  }

  public void setChannelId(int channelId) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setChannelId(channelId);
    notifyUpdated();
  }

  public int getLocationId() {
    if (element == null) {
      return -1;
    }

    return element.getLocationId();
  }

  public void setLocationId(int locationId) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setLocationId(locationId);
    notifyUpdated();
  }

  public int getFacetId() {
    if (element == null) {
      return -1;
    }

    return element.getFacetId();
  }

  public void setFacetId(int facetId) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }

    element.setFacetId(facetId);
    notifyUpdated();
  }

  /**
   * Drops the element without firing an event and clears the removal flag. exists() then stays
   * false because the element is null.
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
