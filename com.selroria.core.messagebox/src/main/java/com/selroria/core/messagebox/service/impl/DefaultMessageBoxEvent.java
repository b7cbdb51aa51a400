/*
 * Mutable event that pairs an event type with a message model and an integer box id. The
 * two-argument constructor delegates with box id -1, so events created without a box carry -1.
 * getCount returns that stored box id. Setters let each value change after construction.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.service.EventType;

public class DefaultMessageBoxEvent
  implements com.selroria.core.messagebox.service.MessageBoxEvent
{
  private EventType eventType;
  private IMessageModel model;
  private int boxId;
  
  public DefaultMessageBoxEvent(EventType ev, IMessageModel model)
  {
    this(ev, model, -1);
  }
  
  public DefaultMessageBoxEvent(EventType ev, IMessageModel msg, int boxId)
  {
    this.eventType = ev;
    this.model = msg;
    this.boxId = boxId;
  }
  
  public EventType getType()
  {
    return this.eventType;
  }
  
  public void setEventType(EventType eventType)
  {
    this.eventType = eventType;
  }
  
  public IMessageModel getMessage()
  {
    return this.model;
  }
  
  public void setModel(IMessageModel model)
  {
    this.model = model;
  }
  
  public int getCount()
  {
    return this.boxId;
  }
  
  public void setBoxId(int boxId)
  {
    this.boxId = boxId;
  }
}
