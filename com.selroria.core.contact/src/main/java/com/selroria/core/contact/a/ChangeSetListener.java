package com.selroria.core.contact.a;

import java.util.EventListener;

/**
 * Listener notified with change sets.
 */
public interface ChangeSetListener extends EventListener
{
    /**
     * Called with each change set; one set may carry several changes.
     */
    void onChange( ChangeSet change );

}
