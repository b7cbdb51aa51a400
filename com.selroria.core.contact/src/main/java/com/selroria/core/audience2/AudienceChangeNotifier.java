/*
 * Adapts one AudienceChangeEvent to the generic listener notifier: notify casts each listener to
 * AudienceListener and hands it the same event, so a listener of any other type throws
 * ClassCastException.
 */
package com.selroria.core.audience2;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.audience.AudienceListener;

class AudienceChangeNotifier extends AbstractEventListenerNotifier
{
    final AudienceStorage storage;
    private final AudienceChangeEvent change;

    AudienceChangeNotifier(AudienceStorage storage, AudienceChangeEvent change)
    {
        this.storage = storage;
        this.change = change;
    }

    public void notifyChange(AudienceListener listener)
    {
        listener.onAudienceChange(change);
    }

    public void notify(Object listener)
    {
        notifyChange((AudienceListener) listener);
    }
}
