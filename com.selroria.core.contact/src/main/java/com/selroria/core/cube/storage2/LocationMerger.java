/*
 * Merges loaded location rows into a target map keyed by label. It reuses the LabelProxy already
 * held for that label and points it at the new data, or creates a new proxy when there is none.
 */
package com.selroria.core.cube.storage2;

import java.util.LinkedHashMap;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.LabelProxy;
import com.selroria.core.cube.impl.LocationData;

class LocationMerger implements MetricsSink {

    final LocationStorage2 owner;

    /** Existing slots to reuse, or null. */
    private final LinkedHashMap existingMap;

    /** Stores the merge result. */
    private final LinkedHashMap targetMap;

    LocationMerger(LocationStorage2 parent,
                   LinkedHashMap existing,
                   LinkedHashMap target) {
        owner = parent;
        existingMap = existing;
        targetMap = target;
    }

    public void mergeLocation(LocationData data) {
        // Keying by label means two rows with the same label collapse into one entry, with the
        // later row's data winning, and a changed label gives a new proxy instead of updating the
        // old one.
        String labelKey = data.getLabel();

        LabelProxy existingSlot = (existingMap == null) ? null :
                (LabelProxy) existingMap.get(labelKey);

        LabelProxy merged;
        if (existingSlot == null) {
            // Create new slot.
            merged = new LabelProxy(owner, data, existingMap != null);
        }
        else {
            // Update existing slot.
            merged = existingSlot;
            merged.setDelegate(data);
        }

        // Labels missing from this load are not carried over from the existing map, so they drop
        // out of the target.
        targetMap.put(labelKey, merged);
    }

    public void accept(Object data) {
        mergeLocation((LocationData) data);
    }

}
