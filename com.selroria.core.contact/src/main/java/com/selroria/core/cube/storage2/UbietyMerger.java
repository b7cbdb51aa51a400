package com.selroria.core.cube.storage2;

import java.util.LinkedHashMap;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.DispositionImpl2;
import com.selroria.core.cube.impl.DispositionProxy;

/**
 * Rebuilds the target map keyed by ubiety id, reusing the proxies of the existing map so that
 * holders of those proxies see the new data.
 */
class UbietyMerger implements MetricsSink {

    final UbietyStorage2 owner;

    /** Existing proxies to reuse, or null. */
    private final LinkedHashMap existingMap;

    /** Stores the merge result. */
    private final LinkedHashMap targetMap;

    UbietyMerger(UbietyStorage2 parent,
                 LinkedHashMap existing,
                 LinkedHashMap target) {
        owner = parent;
        existingMap = existing;
        targetMap = target;
    }

    public void mergeUbiety(DispositionImpl2 ubiety) {
        // Keyed by the boxed id, as UbietyStorage2.getOrCreate and save key the cache.
        Integer key = Integer.valueOf(ubiety.getId());

        DispositionProxy existing =
                (existingMap == null) ? null : (DispositionProxy) existingMap.get(key);

        DispositionProxy merged;
        if (existing == null) {
            merged = new DispositionProxy(owner, ubiety, existingMap != null);
        }
        else {
            merged = existing;
            merged.setDelegate(ubiety);
        }

        // Target order follows load order.
        targetMap.put(key, merged);
    }

    /**
     * Any type other than DispositionImpl2 throws ClassCastException.
     */
    public void accept(Object ubiety) {
        mergeUbiety((DispositionImpl2) ubiety);
    }
}
