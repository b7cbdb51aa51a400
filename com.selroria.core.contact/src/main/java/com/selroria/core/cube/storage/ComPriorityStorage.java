/*
 * Storage contract for ComPriority records. getOrCreate turns a concrete ScheduleEntryImpl into a
 * ComPriority, and save persists one. Lookups return all records, one by id, or collections
 * filtered by location or device id. CubeEventListeners register here, and fireChange raises
 * change events with a ChangeType.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.impl.ScheduleEntryImpl;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface ComPriorityStorage extends Storable
{
    public static final String STORAGE_NAME = "ComPriorityStorage";

    ComPriority getOrCreate(ScheduleEntryImpl item);

    void save(ComPriority item);

    Collection getAll();

    Collection findByLocationId(int id);

    Collection findByDeviceId(int id);

    ComPriority getById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
