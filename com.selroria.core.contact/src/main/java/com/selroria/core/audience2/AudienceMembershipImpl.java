/*
 * Change record for one audience wrapper and change type, with identisets collected lazily;
 * getAudience and getAudienceImpl return the same wrapper.
 */
package com.selroria.core.audience2;

import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceChange;
import com.selroria.core.audience.impl.AudienceWrapper;
import com.selroria.core.model.ChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class AudienceMembershipImpl implements AudienceChange
{
    private final AudienceWrapper wrapper;
    private final ChangeType changeType;
    private Collection identisets;

    public AudienceMembershipImpl(AudienceWrapper wrapper, ChangeType changeType)
    {
        this.wrapper = wrapper;
        this.changeType = changeType;
    }

    public void addMembers(Collection members)
    {
        // The list is created on first add; duplicates are kept, and a null argument makes addAll
        // throw NullPointerException.
        if (identisets == null)
        {
            identisets = new ArrayList();
        }

        identisets.addAll(members);
    }

    public Audience getAudience()
    {
        return wrapper;
    }

    public AudienceWrapper getAudienceImpl()
    {
        return wrapper;
    }

    public ChangeType getChangeType()
    {
        return changeType;
    }

    public Collection getIdentisets()
    {
        // Before any add this returns an immutable empty list; afterwards it returns the live
        // internal list.
        return identisets == null ? (Collection) Collections.emptyList() : identisets;
    }
}
