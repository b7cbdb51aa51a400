package com.selroria.core.messagebox.service.impl;

import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.timedservice.impl.ReadyCallback;
import com.selroria.core.timedservice.impl.ServiceRegistry;

class MessageBoxServiceListener
  implements ReadyCallback
{
  final MessageBoxManager manager;
  
  MessageBoxServiceListener(MessageBoxManager manager)
  {
    this.manager = manager;
  }
  
  /**
   * Called by the timed-service registry once it is ready; injects the registry's
   * MessageBoxService into the manager's messageService field by service id.
   */
  public void onReady(ServiceRegistry ctx)
  {
    manager.messageService = ((MessageBoxService)ctx.getService(MessageBoxService.SERVICE_ID));
  }
}
