package com.selroria.core.cube.storage2;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.ComMeansDataImpl;
import com.selroria.core.cube.impl.TrackedCubeElement;

/**
 * Rebuilds the target map keyed by metrics id, reusing the tracked elements of the existing map so
 * that holders of those elements see the new data. Every merged element is also added to the
 * loaded collection, in load order.
 */
class ComMetricsLoader implements MetricsSink {

    final ComMetricsStorage owner;

    /** Existing tracked elements to reuse, or null. */
    private final Map existingMap;

    /** Stores the merge result. */
    private final LinkedHashMap targetMap;

    /** Receives every merged element. */
    private final Collection loaded;

    ComMetricsLoader(ComMetricsStorage parent,
                     Map existing,
                     LinkedHashMap target,
                     Collection loaded) {
        owner = parent;
        existingMap = existing;
        targetMap = target;
        this.loaded = loaded;
    }

    public void mergeMetrics(ComMeansDataImpl metrics) {
        // Keyed by the boxed id, as ComMetricsStorage.getOrCreate and save key the cache.
        Integer key = Integer.valueOf(metrics.getId());

        TrackedCubeElement existing =
                (existingMap == null) ? null : (TrackedCubeElement) existingMap.get(key);

        TrackedCubeElement merged;
        if (existing == null) {
            // New element; it reports its creation only when an earlier load exists.
            merged = new TrackedCubeElement(owner, metrics, existingMap != null && !existingMap.isEmpty());
        }
        else {
            merged = existing;
            merged.setElement(metrics);
        }

        targetMap.put(key, merged);
        loaded.add(merged);
    }

    /**
     * Any type other than ComMeansDataImpl throws ClassCastException.
     */
    public void accept(Object metrics) {
        mergeMetrics((ComMeansDataImpl) metrics);
    }
}
