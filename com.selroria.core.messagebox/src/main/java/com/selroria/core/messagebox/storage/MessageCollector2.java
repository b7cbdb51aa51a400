/*
 * Gathers the message models passed to it through the MetricsSink accept callback into an
 * in-memory list, and carries a pagination object that callers set and read. Each accepted object
 * is cast to IMessageModel, so any other type fails with a ClassCastException.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.messagebox.IMessageModel;

import java.util.ArrayList;
import java.util.Collection;

class MessageCollector2 implements MetricsSink
{

    final MessageBoxStorage store;
    Collection messages;
    com.selroria.ui.pagination.model.Pagination pagination;

    MessageCollector2(MessageBoxStorage store1)
    {
        super();
        store = store1;
        messages = new ArrayList();
    }

    public com.selroria.ui.pagination.model.Pagination getPagination()
    {
        return pagination;
    }

    public void setPagination(com.selroria.ui.pagination.model.Pagination pagination1)
    {
        pagination = pagination1;
    }

    public void addMessage(IMessageModel message)
    {
        messages.add(message);
    }

    public void accept(Object obj)
    {
        addMessage((IMessageModel)obj);
    }
}
