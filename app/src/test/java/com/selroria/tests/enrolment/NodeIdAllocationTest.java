/*
 * Writes two node-id allocations one after the other and reads the allocation back. Only the
 * second is expected, so a new allocation replaces the earlier one rather than adding to it.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;

import com.selroria.common.nodeid.NodeIdentity;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.storage.NodeIdStorage;
import com.selroria.tests.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** The node-id allocation storage that the start registers as "NodeIdAllocationStorage". */
public class NodeIdAllocationTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void theAllocationIsStoredFoundAndReplaced() throws Exception {
        NodeIdStorage storage = (NodeIdStorage) StorageLocator.getStorage("NodeIdAllocationStorage");
        storage.createNodeIdAllocation(new byte[] { 1, 2 }, new byte[] { 3 }, new byte[] { 4, 5 });
        storage.createNodeIdAllocation(new byte[] { 6 }, new byte[] { 7, 8 }, new byte[] { 9 });

        // Every byte array differs, so each field shows that it came from the second call: node id
        // {6}, key {7, 8}, certificate {9}.
        NodeIdentity found = storage.findNodeIdAllocation().getNodeId();
        assertArrayEquals(new byte[] { 6 }, found.getNodeId());
        assertArrayEquals(new byte[] { 7, 8 }, found.getKey());
        assertArrayEquals(new byte[] { 9 }, found.getCertificate());
    }
}
