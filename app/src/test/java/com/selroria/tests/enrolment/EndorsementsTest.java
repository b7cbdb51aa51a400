/*
 * Checks the endorsement storage end to end: an endorsement built on a new keyset for a fresh self
 * item is added, found by id and by item, changed and removed. A listener turns each group of
 * changes into the change kinds' ids, and the test expects exactly Added, Changed and Removed in
 * that order. The finally block unregisters the listener, so tests that later use the shared
 * storage do not feed its list.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementHolder;
import com.selroria.core.endorsement.EndorsementListener;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.endorsement.impl.EndorsementImpl;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The endorsement storage that the start registers as "EndorsementStorage". */
public class EndorsementsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void endorsementsAreAddedFoundChangedAndRemovedWithEvents() throws Exception {
        EndorsementStorage endorsements = (EndorsementStorage) StorageLocator.getStorage("EndorsementStorage");
        final List<String> events = new ArrayList<String>();
        // Each holder in a group adds one id, so a group with several items yields several
        // entries.
        EndorsementListener listener = group -> {
            for (Object change : group.getItems()) {
                events.add(((EndorsementHolder) change).getChangeKind().getId());
            }
        };
        endorsements.addEndorsementListener(listener);
        try {
            IContactDetailItem item = Identities.addSelfItem("e1.endorsed@example.org");
            KeyPair pair = Identities.keyPair();
            long now = System.currentTimeMillis();
            // A certificate for the key pair, valid from now for one day, is stored with both
            // encoded keys as a new keyset, whose id also becomes the endorsement's status code.
            byte[] certificate = Identities.certificate(pair, "e1", now, now + Identities.DAY);
            Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(new KeysetBuilder(
                    pair.getPrivate().getEncoded(), pair.getPublic().getEncoded(), certificate));

            EndorsementImpl endorsement = new EndorsementImpl();
            endorsement.setStatusCode(keyset.getId());
            endorsement.setCertificateInfo(keyset);
            endorsement.setContactDetailItemId(item.getId());
            endorsement.setContactIdentity("CN=e1 endorser");
            endorsement.setStatus(Endorsement.MIN_STATUS);
            Endorsement added = endorsements.addEndorsement(endorsement);

            Endorsement byId = endorsements.getEndorsement(added.getId());
            assertEquals("CN=e1 endorser", byId.getContactIdentity());
            assertEquals(Endorsement.MIN_STATUS, byId.getStatus());
            assertArrayEquals(certificate, byId.getCertificateInfo().getCertificate());
            // The item comes back as the same instance that the test added.
            assertSame(item, byId.getContactDetailItem());
            Endorsement byItem = endorsements.getEndorsementByContact(item.getId());
            assertEquals(added.getId(), byItem.getId());
            assertEquals(item.getId(), byItem.getContactDetailItemId());

            // The status is set on the object the storage returned, and the lookup by item sees
            // MAX_STATUS with no flush in between; this is the one change between the Added and
            // Removed events.
            added.setStatus(Endorsement.MAX_STATUS);
            assertEquals(Endorsement.MAX_STATUS, endorsements.getEndorsementByContact(item.getId()).getStatus());

            endorsements.removeEndorsement(added);
            assertNull(endorsements.getEndorsementByContact(item.getId()));
            // Removing the endorsement leaves the keyset in the keyset storage but with no
            // certificate.
            assertNull(ContactHelper.getKeysetStorage().getKeyset(keyset.getId()).getCertificate());
            assertEquals("[Added, Changed, Removed]", events.toString());
        } finally {
            endorsements.removeEndorsementListener(listener);
        }
    }
}
