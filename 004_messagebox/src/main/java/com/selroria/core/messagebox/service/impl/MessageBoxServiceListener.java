package com.selroria.core.messagebox.service.impl;

import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.timedservice.lookup.ServiceLookup;
import com.selroria.core.timedservice.lookup.ServiceLookupCallback;

class MessageBoxServiceListener
  implements ServiceLookupCallback
{
  final MessageBoxManager manager;
  
  MessageBoxServiceListener(MessageBoxManager manager)
  {
    this.manager = manager;
  }
  
  public void onServiceFound(ServiceLookup ctx)
  {
    manager.messageService = ((MessageBoxService)ctx.getService(MessageBoxService.SERVICE_ID));
  }
}
