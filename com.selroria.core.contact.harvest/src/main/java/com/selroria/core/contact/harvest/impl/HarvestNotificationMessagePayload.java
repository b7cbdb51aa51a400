/*
 * Serializable data of a harvest notification: a run state, null until set, and a set of contact
 * ids that starts empty.
 */
package com.selroria.core.contact.harvest.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

public class HarvestNotificationMessagePayload implements Serializable {

  private static final long serialVersionUID = 3884091216469339418L;

  protected RunState runState;
  protected HashSet contactIds;

  public HarvestNotificationMessagePayload() {
    super();

    contactIds = new HashSet();
  }// HarvestNotificationMessagePayload()

  public RunState getRunState() {
    return runState;
  }// getRunState()

  public void setRunState(RunState aRunState) {
    runState = aRunState;
  }// setRunState()

  /**
   * Returns the live set, not a copy, so changes made by callers show in the payload.
   */
  public Collection getContactIds() {
    return contactIds;
  }// getContactIds()

  public void addContactId(int aContactId) {
    // The int is boxed to an Integer, and the HashSet drops duplicate ids.
    contactIds.add(aContactId);
  }// addContactId()

  public enum RunState {
    UNKNOWN,
    FIRST_OF_RUN,
    LAST_OF_RUN
  }// RunState

}
