package com.selroria.core.messagebox.service.impl;

import com.selroria.common.dht.message.PeerMessagePayload;

import javax.jms.Message;
import javax.jms.ObjectMessage;

class MessageDispatchTask implements Runnable
{
  private final Message message;
  final MessageBoxManager manager;
  
  MessageDispatchTask(MessageBoxManager manager, Message msg)
  {
    this.manager = manager;
    this.message = msg;
  }
  
  /**
   * Casts the JMS message to ObjectMessage, unwraps its PeerMessagePayload and hands it to the
   * manager's processPayload.
   */
  public void run()
  {
    try
    {
      PeerMessagePayload payload = (PeerMessagePayload)((ObjectMessage)this.message).getObject();
      manager.processPayload(payload);
    }
    catch (Exception e)
    {
      // Any failure, such as a non-ObjectMessage or another payload type, is logged and swallowed,
      // so run always returns normally.
      MessageBoxManager.logger.error("Error", e);
    }
  }
}
