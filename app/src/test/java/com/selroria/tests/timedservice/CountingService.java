/*
 * A timed service that counts how often it is run and how often it is told of a connection.
 */
package com.selroria.tests.timedservice;

import com.selroria.core.timedservice.impl.AbstractTimedService;

import java.util.concurrent.atomic.AtomicInteger;

/** A timed service that another plug-in contributes: counts its ticks and connections. */
public class CountingService extends AbstractTimedService {

    public static final String ID = "test.counting";
    /**
     * Atomic counters, so the test thread can read them while another thread updates them.
     */
    final AtomicInteger ticks = new AtomicInteger();
    final AtomicInteger connects = new AtomicInteger();

    public CountingService() {
        setServiceId(ID);
    }

    public void run() {
        ticks.incrementAndGet();
    }

    @Override
    public void onConnected() {
        connects.incrementAndGet();
    }
}
