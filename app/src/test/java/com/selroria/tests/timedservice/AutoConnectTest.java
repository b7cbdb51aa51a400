/*
 * Checks that the DHT is reconnected automatically, in two ways. The first test uses the running
 * program: it waits for the real DHT to connect, disconnects it and waits again. The second test
 * uses a DHT subclass whose connect only records the current tick and reports success or failure.
 * It calls the service once per tick, so the back-off schedule can be read from the recorded
 * ticks.
 */
package com.selroria.tests.timedservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.DHTStatus;
import com.selroria.core.timedservice.impl.AutoConnectService;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program's DHT is connected again while it is disconnected, with back-off on failures. */
public class AutoConnectTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void theStartConnectsTheDhtAndReconnectsItAfterALoss() throws Exception {
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        awaitConnected(dht);
        dht.disconnect();
        awaitConnected(dht);
    }

    private static void awaitConnected(DHT dht) throws InterruptedException {
        // Polls every 50 ms for at most 15 seconds; the assertion after the loop fails the test if
        // the DHT is still not connected.
        long end = System.currentTimeMillis() + 15000;
        while (!dht.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(dht.isConnected());
    }

    /** A network whose connection attempts fail until it is told otherwise. */
    static class FailingNetwork extends DHT {
        final List<Integer> attempts = new ArrayList<Integer>();
        int tick;
        boolean reachable;

        FailingNetwork() {
            super(null);
        }

        @Override
        public synchronized void connect() {
            // Records the tick at which each attempt is made. Both statuses are set before connect
            // returns, so an attempt's outcome is already known when the next run starts.
            attempts.add(tick);
            setStatus(DHTStatus.CONNECTING);
            setStatus(reachable ? DHTStatus.CONNECTED : DHTStatus.FAILED);
        }
    }

    @Test
    public void failedAttemptsBackOffUpToSixteenTicksAndASuccessResetsIt() {
        FailingNetwork network = new FailingNetwork();
        AutoConnectService service = new AutoConnectService();
        service.setDht(network);
        network.addStatusListener(service);
        // Each loop pass sets the tick and runs the service once. The expected ticks 1, 3, 7, 15,
        // 31 and 47 have gaps of 2, 4, 8, 16 and 16, so the wait doubles and stops growing at 16.
        for (network.tick = 1; network.tick <= 47; network.tick++) {
            service.run();
        }
        assertEquals(Arrays.asList(1, 3, 7, 15, 31, 47), network.attempts);

        network.reachable = true;
        for (; network.tick <= 63; network.tick++) {
            service.run();
        }
        assertEquals(Integer.valueOf(63), network.attempts.get(network.attempts.size() - 1));
        // Once the network is reachable, the attempt at tick 63 (47 plus 16) succeeds. After this
        // disconnect the next attempts are expected at 79 and 81, a gap of 2, as after the very
        // first failure.
        network.reachable = false;
        network.disconnect();
        network.attempts.clear();
        for (; network.tick <= 81; network.tick++) {
            service.run();
        }
        assertEquals("the success reset the back-off to one tick", Arrays.asList(79, 81), network.attempts);
    }
}
