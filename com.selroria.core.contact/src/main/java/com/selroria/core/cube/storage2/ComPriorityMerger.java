/*
 * Receives loaded priority entries and files each into a target map keyed by entry id. When an
 * earlier load left a TrackedCubeSlot for that id, the slot is reused and given the new entry, so
 * anyone holding the old slot sees the new data.
 */
package com.selroria.core.cube.storage2;

import java.util.LinkedHashMap;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.ScheduleEntryImpl;
import com.selroria.core.cube.impl.TrackedCubeSlot;

class ComPriorityMerger implements MetricsSink {

    final ComPriorityStorageImpl owner;

    /** Existing CubeSlots to reuse, or null. */
    private final LinkedHashMap existingMap;

    /** Stores the merge result. */
    private final LinkedHashMap targetMap;


    ComPriorityMerger(ComPriorityStorageImpl parent,
                      LinkedHashMap existing,
                      LinkedHashMap target) {
        owner = parent;
        existingMap = existing;
        targetMap = target;
    }

    public void mergeComPriority(ScheduleEntryImpl priority) {
        int key = priority.getId();

        TrackedCubeSlot existingSlot =
                (existingMap == null) ? null : (TrackedCubeSlot) existingMap.get(key);

        TrackedCubeSlot merged;
        // The flag given to a new slot is true exactly when an existing map was supplied, even
        // though this id was absent from it.
        if (existingSlot == null) {
            // Create new slot.
            merged = new TrackedCubeSlot(owner, priority, existingMap != null);
        }
        else {
            // Update existing slot.
            merged = existingSlot;
            merged.setElement(priority);
        }

        // Slots from the existing map whose ids never arrive are not copied, so they drop out of
        // the target. A repeated id keeps its first position in the LinkedHashMap and holds the
        // slot of the last entry.
        targetMap.put(key, merged);
    }

    public void accept(Object priority) {
        mergeComPriority((ScheduleEntryImpl) priority);
    }
}
