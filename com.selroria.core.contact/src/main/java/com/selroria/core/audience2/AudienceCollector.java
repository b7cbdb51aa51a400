/*
 * Merges loaded audiences into wrappers keyed by normalized label: accept casts each item to
 * AudienceImpl, reuses the wrapper already held for that key or builds one that copies the
 * audience's fields, and stores it in resultByLabel.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.audience.impl.AudienceWrapper;

import java.util.LinkedHashMap;

class AudienceCollector implements MetricsSink
{
    final AudienceStorage storage;
    private final LinkedHashMap existingByLabel;
    private final LinkedHashMap resultByLabel;

    AudienceCollector(AudienceStorage storage, LinkedHashMap existingByLabel, LinkedHashMap resultByLabel)
    {
        this.storage = storage;
        this.existingByLabel = existingByLabel;
        this.resultByLabel = resultByLabel;
    }

    public void collect(AudienceImpl audience)
    {
        String key = AudienceStorage.normalizeLabel(audience.getLabel());
        AudienceWrapper existing = (AudienceWrapper)(existingByLabel == null ? null : existingByLabel.get(key));
        AudienceWrapper wrapper;

        if (existing == null)
        {
            // The flag is false only when no existing map was supplied at all, not merely when
            // this key is absent from it.
            wrapper = new AudienceWrapper(storage, audience, existingByLabel != null);
            wrapper.setEntityName(audience.getEntityName());
            wrapper.setContactDetailItemId(audience.getContactDetailItemId());
            wrapper.setSearchable(audience.isSearchable());
            wrapper.setVisible(audience.isVisible());
            wrapper.setHidden(audience.isHidden());
            wrapper.setDescription(audience.getDescription());
        }
        else
        {
            wrapper = existing;
            // Reusing the existing wrapper keeps the same object in resultByLabel; only its
            // delegate is set to the new audience.
            wrapper.setDelegate(audience);
        }

        // A later audience with the same key replaces the earlier entry, and LinkedHashMap keeps
        // the key's first insertion position.
        resultByLabel.put(key, wrapper);
    }

    public void accept(Object item)
    {
        collect((AudienceImpl) item);
    }
}
