/*
 * Storage contract for ComMetrics records. getOrCreate turns a concrete ComMeansDataImpl into a
 * ComMetrics, and save persists one. Lookups return every record, a single one by id, or
 * collections filtered by location, device, facet or channel id. CubeEventListeners register here,
 * and fireChange raises change events for any CubeObject.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.impl.ComMeansDataImpl;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface ComMetricsStorage extends Storable
{
    public static final String STORAGE_NAME = "ComMetricsStorage";

    ComMetrics getOrCreate(ComMeansDataImpl item);

    void save(ComMetrics item);

    Collection getAll();

    Collection findByLocationId(int id);

    Collection findByDeviceId(int id);

    Collection findByFacetId(int id);

    Collection findByChannelId(int id);

    ComMetrics getById(int id);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
