/*
 * Orders audiences by label ignoring case, so "alpha" sorts before "Beta", and labels that differ
 * only in case compare as 0; both labels must be non-null.
 */
package com.selroria.core.audience2;

import com.selroria.core.audience.Audience;

import java.util.Comparator;

class AudienceLabelComparator implements Comparator
{
    final AudienceStorage storage;

    AudienceLabelComparator(AudienceStorage storage)
    {
        this.storage = storage;
    }

    public int compareLabels(Audience first, Audience second)
    {
        return first.getLabel().compareToIgnoreCase(second.getLabel());
    }

    public int compare(Object first, Object second)
    {
        return compareLabels((Audience) first, (Audience) second);
    }
}
