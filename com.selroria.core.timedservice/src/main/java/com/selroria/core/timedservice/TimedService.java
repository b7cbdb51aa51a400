/*
 * Contract for a timed service that listens to DHT status changes and is given a delay, a period
 * and a DHT before start and stop are called.
 */
package com.selroria.core.timedservice;

import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTStatusListener;

public interface TimedService extends DHTStatusListener {
    public static final long MIN_PERIOD = 1000L;
    /**
     * 30*60*1000 is 1,800,000 ms (30 minutes) and DEFAULT_DELAY is 10,000 ms, the unit that
     * java.util.Timer scheduling takes.
     */
    public static final long DEFAULT_PERIOD = 30 * 60 * 1000L;
    public static final long DEFAULT_DELAY = 10 * 1000L;
    public void setDelay(long delay);
    public void setPeriod(long period);
    public void setDht(DHT dht);
    public void start();
    public void stop();
    public String getServiceId();
}
