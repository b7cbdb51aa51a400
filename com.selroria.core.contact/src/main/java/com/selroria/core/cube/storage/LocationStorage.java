/*
 * Storage contract for locations. getOrCreate turns a concrete LocationData into the Location
 * interface, and save persists one. Lookups return all locations or one by id. CubeEventListeners
 * register here, and fireChange raises change events with a ChangeType.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.impl.LocationData;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface LocationStorage extends Storable
{
    public static final String STORAGE_NAME = "LocationStorage";

    Location getOrCreate(LocationData item);

    void save(Location item);

    Collection getAll();

    Location getById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
