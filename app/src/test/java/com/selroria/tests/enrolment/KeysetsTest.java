/*
 * Stores one keyset with KeysetStorage, reads it back byte for byte, gives it a new certificate
 * and removes it, while a listener records one event per change. The listener is registered before
 * the first change and removed in a finally block, so it never outlives the test.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.keyset.KeysetChange;
import com.selroria.core.keyset.KeysetListener;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The keyset storage that the start registers as "KeysetStorage". */
public class KeysetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void keysetsAreAddedReadChangedAndRemovedWithEvents() throws Exception {
        KeysetStorage keysets = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
        final List<String> events = new ArrayList<String>();
        // Each change becomes "<action id> <record id>", so the final assert can compare the whole
        // history as a single string.
        KeysetListener listener = changes -> {
            for (Object change : changes.getChanges()) {
                events.add(((KeysetChange) change).getAction().getId() + " " + ((KeysetChange) change).getRecord().getId());
            }
        };
        keysets.registerListener(listener);
        try {
            KeyPair pair = Identities.keyPair();
            long now = System.currentTimeMillis();
            byte[] certificate = Identities.certificate(pair, "e2", now, now + Identities.DAY);
            Keyset added = keysets.addKeyset(new KeysetBuilder(pair.getPrivate().getEncoded(),
                    pair.getPublic().getEncoded(), certificate));
            int id = added.getId();
            // The storage assigns the id, which every later lookup in this test uses.
            assertTrue(id > 0);

            Keyset read = keysets.getKeyset(id);
            assertArrayEquals(pair.getPrivate().getEncoded(), read.getPrivateKey());
            assertArrayEquals(pair.getPublic().getEncoded(), read.getPublicKey());
            assertArrayEquals(certificate, read.getCertificate());

            // The renewed certificate runs ten days instead of one, so its encoding differs from
            // the first and the update can be seen in the read-back bytes.
            byte[] renewed = Identities.certificate(pair, "e2", now, now + 10 * Identities.DAY);
            added.setCertificate(renewed);
            keysets.updateKeyset(added);
            assertArrayEquals(renewed, keysets.getKeyset(id).getCertificate());

            keysets.removeKeyset(added);
            // After removal, a lookup by the old id still returns a keyset, but one with no
            // certificate.
            assertNull(keysets.getKeyset(id).getCertificate());
            // Expects exactly three events, in the order add, update, remove, all for the same id;
            // with id 12 the string reads "[Added 12, Changed 12, Removed 12]".
            assertEquals("[Added " + id + ", Changed " + id + ", Removed " + id + "]", events.toString());
        } finally {
            keysets.unregisterListener(listener);
        }
    }
}
