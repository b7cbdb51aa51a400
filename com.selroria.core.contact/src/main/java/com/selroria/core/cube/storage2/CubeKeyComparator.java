/*
 * Orders ComMetrics by key: rtp first, then channel, device and location id, with a tie on one
 * field falling through to the next.
 */
package com.selroria.core.cube.storage2;

import com.selroria.core.cube.ComMetrics;
import java.util.Comparator;

/**
 * Helper class for comparing <code>ComMetrics</code> objects based on keyset.
 */
class CubeKeyComparator implements Comparator {
    
    /**
     * Returns the first nonzero difference: rtp 5 vs 5 ties, then channel 3 vs 7 returns -4, so
     * cube1 sorts first.
     */
    public int compareKeys( ComMetrics cube1, ComMetrics cube2) {
        Integer diff;
        // rtp ..
        if( (diff = (cube1.getRtp() - cube2.getRtp())) !=0) return diff;
        // channel ..
        if( (diff = (cube1.getChannelId() - cube2.getChannelId())) !=0) return diff;
        // device ..
        if( (diff = (cube1.getDeviceId() - cube2.getDeviceId())) !=0) return diff;
        // location ..
        return cube1.getLocationId() - cube2.getLocationId();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeys( (ComMetrics)o1, (ComMetrics)o2);
    }
    
}
