/*
 * Checks the service registry that exists after program start. Services are looked up by id. A
 * service that is not auto-started stays idle until it is started, then runs repeatedly and stops
 * when told. Ready callbacks receive the registry, and DHT status changes reach the counting
 * service.
 */
package com.selroria.tests.timedservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.core.timedservice.impl.AutoConnectService;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** The registry that the timed-service bundle's start makes from the TimedService extensions. */
public class TimedServicesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void servicesAreLoadedFoundStartedAndStoppedById() throws Exception {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        assertTrue(registry.getService(AutoConnectService.SERVICE_ID) instanceof AutoConnectService);
        assertNull(registry.getService("no.such.service"));

        CountingService counting = (CountingService) registry.getService(CountingService.ID);
        // Gives a timer that started wrongly 100 ms to tick before the count is checked to be
        // zero.
        Thread.sleep(100);
        assertEquals("not AutoStart, so not running", 0, counting.ticks.get());

        registry.startService(CountingService.ID);
        // Waits up to 2 seconds for three ticks, polling every 10 ms.
        long end = System.currentTimeMillis() + 2000;
        while (counting.ticks.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("runs every Period", counting.ticks.get() >= 3);
        registry.stopService(CountingService.ID);
        // The 50 ms pause lets a run already under way finish before the count is taken; the count
        // must then stay the same for another 100 ms.
        Thread.sleep(50);
        int stopped = counting.ticks.get();
        Thread.sleep(100);
        assertEquals(stopped, counting.ticks.get());
    }

    @Test
    public void readyCallbacksGetTheRegistry() {
        AtomicReference<ServiceRegistry> seen = new AtomicReference<ServiceRegistry>();
        // The registry already exists, so the callback is expected to have run before whenReady
        // returns.
        ServiceRegistry.whenReady(seen::set);
        assertSame(ServiceRegistry.getInstance(), seen.get());
    }

    @Test
    public void statusChangesOfTheDhtReachTheServices() throws Exception {
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        CountingService counting = (CountingService) ServiceRegistry.getInstance().getService(CountingService.ID);
        dht.disconnect();
        int before = counting.connects.get();
        // The count is read right after connect returns, so the connected event is expected to
        // reach the service within the call, even though this test never starts the service.
        dht.connect();
        assertEquals(before + 1, counting.connects.get());
    }
}
