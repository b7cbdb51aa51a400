/*
 * Scoped change listener whose close notifies storage under the fixed label "External change".
 */
package com.selroria.core.audience2;

class ExternalChangeListener extends ScopedChangeListener
{
    final AudienceStorage storage;

    public ExternalChangeListener(AudienceStorage storage)
    {
        super(storage, "External change");
        this.storage = storage;
    }
}
