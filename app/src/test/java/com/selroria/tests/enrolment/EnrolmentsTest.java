/*
 * Drives the enrolment storage through creation, lookup, flush, reload and removal, and checks
 * which change events its listeners get. The first test builds a complete enrolment with a keyset,
 * writes it with flush and reloads to read it back. The second opens a scope with
 * createTransaction and expects the changes made inside it to arrive as one batch only when the
 * scope is closed. Both tests remove their listener in finally, since the storage is shared.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentChange;
import com.selroria.core.enrolment.EnrolmentListener;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The enrolment storage that the start registers as "EnrolmentStorage", over its backend. */
public class EnrolmentsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void enrolmentsAreCreatedFoundListedFlushedAndRemovedWithEvents() throws Exception {
        EnrolmentStorage enrolments = (EnrolmentStorage) StorageLocator.getStorage("EnrolmentStorage");
        final List<String> events = new ArrayList<String>();
        // Records the change type id of each change in each delivered group, in delivery order.
        EnrolmentListener listener = changes -> {
            for (Object change : changes.getChanges()) {
                events.add(((EnrolmentChange) change).getChangeType().getId());
            }
        };
        enrolments.addEnrolmentListener(listener);
        try {
            IContactDetailItem item = Identities.addSelfItem("e3.enrolled@example.org");
            Enrolment enrolment = enrolments.createEnrolment(item.getId(), "e3-identity", true, "E3 enrolment");
            assertTrue(enrolment.getId() > 0);
            // The lookup with false returns the very instance that createEnrolment returned.
            assertSame(enrolment, enrolments.getEnrolment(enrolment.getId(), false));
            assertTrue(enrolments.getEnrolmentsByType(item.getId()).contains(enrolment));
            // getEnrolmentsByType is queried with the item id; an id 1000 higher stands for an
            // item the enrolment does not belong to.
            assertFalse(enrolments.getEnrolmentsByType(item.getId() + 1000).contains(enrolment));

            KeyPair pair = Identities.keyPair();
            long now = System.currentTimeMillis();
            Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(new KeysetBuilder(pair.getPrivate().getEncoded(),
                    pair.getPublic().getEncoded(), Identities.certificate(pair, "e3", now, now + Identities.DAY)));
            ((StoredEnrolment) enrolment).setKeyset(keyset);
            // The keyset and the COMPLETE status are set on the cached object, and flush writes
            // them so that they survive the reload below.
            enrolment.setStatus(Enrolment.COMPLETE);
            enrolments.flush();

            // read back from the tables
            enrolments.reload();
            Enrolment read = enrolments.getEnrolment(enrolment.getId(), true);
            assertEquals(Enrolment.COMPLETE, read.getStatus());
            assertEquals("E3 enrolment", read.getDescription());
            assertEquals("e3-identity", read.getIdentity());
            assertTrue(((StoredEnrolment) read).isPersonal());
            assertEquals(keyset.getId(), read.getKeysetId());
            assertArrayEquals(keyset.getCertificate(), read.getKeyset().getCertificate());

            // After removal the lookup with true finds nothing.
            enrolments.removeEnrolment(read);
            assertNull(enrolments.getEnrolment(enrolment.getId(), true));
            // one that is already removed is left as it is
            enrolments.removeEnrolment(read);
            // The reload shows that the removal was written; the expected events hold a single
            // Removed, so the second removeEnrolment sent none.
            enrolments.reload();
            assertNull(enrolments.getEnrolment(enrolment.getId(), true));
            assertEquals("[Added, Changed, Changed, Removed]", events.toString());
        } finally {
            enrolments.removeEnrolmentListener(listener);
        }
    }

    @Test
    public void changesMadeInAChangeScopeReachTheListenersWhenItCloses() throws Exception {
        EnrolmentStorage enrolments = ContactHelper.getEnrolmentStorage();
        final List<String> batches = new ArrayList<String>();
        // Each batch becomes the text of its toString before the first '[' plus a space and its
        // change count; in the expected 'E3 scope 2' that text is the scope's name.
        EnrolmentListener listener = changes -> batches.add(changes.toString().split("\\[")[0] + " " + changes.getChanges().size());
        enrolments.addEnrolmentListener(listener);
        try {
            IContactDetailItem item = Identities.addSelfItem("e3.scoped@example.org");
            StorageTask scope = enrolments.createTransaction("E3 scope");
            Enrolment enrolment = enrolments.createEnrolment(item.getId(), "e3-scoped", false, null);
            enrolment.setDescription("E3 scoped");
            // Nothing is delivered yet, although the enrolment was created and its description
            // changed inside the open scope.
            assertTrue(batches.isEmpty());
            scope.close();
            // Closing the scope sends both changes, the creation and the description, as one batch
            // of two.
            assertEquals("[E3 scope 2]", batches.toString());
            // Removed after the scope has closed, outside it, so the test enrolment does not stay
            // in the shared storage.
            enrolments.removeEnrolment(enrolment);
        } finally {
            enrolments.removeEnrolmentListener(listener);
        }
    }
}
