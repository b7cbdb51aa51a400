/*
 * Message-box message whose payload holds a harvest run state and a set of contact ids. Every
 * constructor chains to the three-argument one, which installs a fresh payload and marks it
 * UNKNOWN. The run state accessors read and write through that payload. The message always reports
 * itself as read, and a replacement payload must be a HarvestNotificationMessagePayload or the
 * cast throws ClassCastException.
 */
package com.selroria.core.contact.harvest.impl;

import com.selroria.core.contact.harvest.impl.HarvestNotificationMessagePayload.RunState;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.AbstractMessage;


public class HarvestNotificationMessage extends AbstractMessage {

  private static final long serialVersionUID = -1885225382997726716L;

  public HarvestNotificationMessage() {
    // No source or destination URI; the direction becomes OUTGOING through the two-argument
    // constructor.
    this(null, null);
  }// HarvestNotificationMessage()

  public HarvestNotificationMessage(String aSourceURI, String aDestinationURI) {
    this(aSourceURI, aDestinationURI, MessageDirection.OUTGOING);
  }// HarvestNotificationMessage()

  public HarvestNotificationMessage(String aSourceURI, String aDestinationURI, MessageDirection aDirection) {
    super(aSourceURI, aDestinationURI, aDirection);

    // The payload must exist before setRunState, which writes through getNotificationPayload(); a
    // new message therefore starts as RunState.UNKNOWN.
    payload = new HarvestNotificationMessagePayload();
    setRunState(RunState.UNKNOWN);
  }// HarvestNotificationMessage()

  protected HarvestNotificationMessagePayload getNotificationPayload() {
    return (HarvestNotificationMessagePayload) payload;
  }// getNotificationPayload()

  public RunState getRunState() {
    return getNotificationPayload().getRunState();
  }// getRunState()

  public void setRunState(RunState aRunState) {
    getNotificationPayload().setRunState(aRunState);
  }// setRunState()

  @Override
  public boolean isRead() {
    return true;
  }// isRead()

  @Override
  public void setPayloadObject(Object payload) {
    // A payload of another type throws ClassCastException here before the field changes; null
    // passes the cast and is stored.
    this.payload = (HarvestNotificationMessagePayload) payload;
  }// setPayloadObject()

}
