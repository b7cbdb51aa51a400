/*
 * Rebuilds a label-keyed map of DeviceEntry wrappers from loaded DeviceData, reusing the wrappers
 * of the previous map so that objects already handed out keep receiving fresh data.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.DeviceData;
import com.selroria.core.cube.impl.DeviceEntry;

import java.util.LinkedHashMap;

class DispositionMapBuilder
    implements MetricsSink
{
    final CubeStorage owner;
    private final LinkedHashMap labelMap;
    private final LinkedHashMap resultMap;
    
    DispositionMapBuilder(CubeStorage owner2, LinkedHashMap map, LinkedHashMap newMap)
    {
        owner = owner2;
        labelMap = map;
        resultMap = newMap;
    }
    
    /**
     * The new DeviceEntry flag is true only when a previous map exists. If two entries share a
     * label, the later one wins under that key, and LinkedHashMap keeps the key's first position.
     */
    public void addEntry(DeviceData entry)
    {
        String label = entry.getLabel();
        DeviceEntry cubeEntry = labelMap != null ? (DeviceEntry)labelMap.get(label) : null;
        if (cubeEntry == null)
        {
            cubeEntry = new DeviceEntry(owner,entry, labelMap != null);
        } else
        {
        	DeviceEntry existingEntry = cubeEntry;
        	existingEntry.setElement(entry);
        }
        resultMap.put(label, cubeEntry);
    }
    
    public void accept(Object base)
    {
        addEntry((DeviceData)base);
    }
}
