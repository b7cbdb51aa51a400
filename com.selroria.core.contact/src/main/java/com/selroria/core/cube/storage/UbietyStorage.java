/*
 * Storage contract for ubieties. getOrCreate takes a DispositionImpl2, and save persists one.
 * Lookups return all ubieties, one by id, collections filtered by location or device id, or the
 * single ubiety for a device and location pair. Listener registration and fireChange carry change
 * events.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.impl.DispositionImpl2;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface UbietyStorage extends Storable
{
    public static final String STORAGE_NAME = "UbietyStorage";

    /**
     * Takes the concrete DispositionImpl2 and returns the Ubiety interface.
     */
    Ubiety getOrCreate(DispositionImpl2 item);

    void save(Ubiety item);

    Collection getAll();

    Collection findByLocationId(int id);

    Collection findByDeviceId(int id);

    /**
     * Takes the device id first and the location id second, the reverse of the order in the method
     * name.
     */
    Ubiety findByLocationAndDevice(int device, int location);

    Ubiety getById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
