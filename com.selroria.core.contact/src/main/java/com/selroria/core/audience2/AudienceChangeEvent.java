/*
 * Holds a member collection and a source label for ChangeBatch consumers; both fields are final,
 * and the collection is kept as passed, not copied.
 */
package com.selroria.core.audience2;

import com.selroria.core.audience.ChangeBatch;

import java.util.Collection;

class AudienceChangeEvent implements ChangeBatch
{
    private final Collection members;
    private final String label;

    public AudienceChangeEvent(Collection members, String label)
    {
        this.members = members;
        this.label = label;
    }

    public Collection getItems()
    {
        return members;
    }

    public String getSource()
    {
        return label;
    }
}
