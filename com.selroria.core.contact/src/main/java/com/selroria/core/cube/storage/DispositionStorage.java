/*
 * Storage contract for dispositions. getOrCreate turns a concrete DispositionImpl into the
 * Disposition interface, and save persists one. Lookups return all dispositions or one by id.
 * CubeEventListeners register here, and fireChange raises change events with a ChangeType.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.impl.DispositionImpl;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface DispositionStorage extends Storable
{
    public static final String STORAGE_NAME = "DispositionStorage";

    Disposition getOrCreate(DispositionImpl item);

    void save(Disposition item);

    Collection getAll();

    Disposition getById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
