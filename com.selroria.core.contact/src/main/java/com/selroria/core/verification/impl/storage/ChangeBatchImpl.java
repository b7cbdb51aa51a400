/*
 * Change batch that holds the given list by reference, not a copy, together with a source label.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.core.verification.ChangeBatch;

import java.util.ArrayList;
import java.util.Collection;

class ChangeBatchImpl implements ChangeBatch
{
    private final ArrayList entries;
    private final String source;

    public ChangeBatchImpl(ArrayList changes, String source)
    {
    	super();
        // Because the list is shared, the storage replaces its pending list after a flush instead
        // of clearing it.
        entries = changes;
        this.source = source;
    }
    
    public Collection getEntries()
    {
        return entries;
    }
    
    public String getSource()
    {
        return source;
    }
}
