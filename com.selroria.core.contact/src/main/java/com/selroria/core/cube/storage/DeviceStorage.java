/*
 * Storage contract for devices. getOrCreate turns a concrete DeviceData into a Device, and save
 * persists one. Lookups return all devices, all refs, one device by id, or the Pictured view of a
 * device by id. Listener registration and fireChange carry change events.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Device;
import com.selroria.core.cube.Pictured;
import com.selroria.core.cube.impl.DeviceData;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface DeviceStorage extends Storable
{
    public static final String STORAGE_NAME = "DeviceStorage";

    Device getOrCreate(DeviceData item);

    void save(Device item);

    Collection getAll();

    Device getById(int id);

    Collection getAllRefs();

    Pictured getPicturedById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
