/*
 * Adapts one message box event to the generic listener-notifier base. notify casts each object it
 * receives to MessageBoxEventListener and passes it this same stored event, so every listener sees
 * an identical instance.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.messagebox.service.MessageBoxEventListener;

class MessageBoxEventNotifier
  extends AbstractEventListenerNotifier
{
  final MessageBoxManager manager;
  private final com.selroria.core.messagebox.service.MessageBoxEvent event;
  
  MessageBoxEventNotifier(MessageBoxManager manager, com.selroria.core.messagebox.service.MessageBoxEvent event)
  {
    this.manager = manager;
    this.event = event;
  }
  
  public void notifyListener(MessageBoxEventListener listener)
  {
    listener.handleEvent(this.event);
  }
  
  public void notify(Object o)
  {
    notifyListener((MessageBoxEventListener)o);
  }
}
