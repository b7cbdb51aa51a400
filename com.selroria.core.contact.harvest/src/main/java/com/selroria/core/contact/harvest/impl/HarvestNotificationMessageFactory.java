package com.selroria.core.contact.harvest.impl;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.model.AbstractMessageFactory;

/**
 * Makes the harvest notification messages (schemas harvest_notification_message and
 * harvest_advertisement_message), contributed on the activeMessage extension point.
 */
public class HarvestNotificationMessageFactory extends AbstractMessageFactory {

  @Override
  public IMessageModel createDefaultMessage(MessageDirection direction) {
    return createMessage(null, null, direction);
  }// createDefaultMessage()

  @Override
  public IMessageModel createMessage(String from, String to, MessageDirection direction) {
    HarvestNotificationMessage message = new HarvestNotificationMessage(from, to, direction);
    copyMetadataTo(message);
    return message;
  }// createMessage()

}
