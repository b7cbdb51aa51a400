/*
 * Holds an invitation's title and text and serializes the object through the shared
 * XStreamConnector. All three flag getters and setters throw UnsupportedOperationException on
 * every call.
 */
package com.selroria.core.identiset.entry;

import com.selroria.xstream.XStreamConnector;

public class InvitationMessage {
  public String getInvitationText() {
    return invitationText;
  }

  public void setInvitationText(String invitationText) {
    this.invitationText = invitationText;
  }

  /**
   * Throws on every call. The object has no field behind this flag.
   */
  public boolean isFlagOne() {
    throw new UnsupportedOperationException();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setFlagOne(boolean flag) {
    throw new UnsupportedOperationException();
  }

  public boolean isFlagTwo() {
    throw new UnsupportedOperationException();
  }

  public void setFlagTwo(boolean flag) {
    throw new UnsupportedOperationException();
  }

  /**
   * Passes this whole object to the connector singleton, so both string fields are part of what it
   * serializes.
   */
  public String toXml() {
    return XStreamConnector.getInstance().toXml(this);
  }

  public boolean isFlagThree() {
    throw new UnsupportedOperationException();
  }

  public void setFlagThree(boolean flag) {
    throw new UnsupportedOperationException();
  }

  private String invitationText;
  private String title;
}
