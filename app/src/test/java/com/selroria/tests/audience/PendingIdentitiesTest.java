/*
 * Tests the pending-identity storage that StorageLocator returns under "PendingIdentityStorage".
 * identity builds a pending identity for an item of the user's own contact, using a fresh RSA key
 * pair. The tests check replacement, updating, a restart, removal, turning an attached certificate
 * into a keyset and an endorsement, and a schema migration from version 4 to 5 that adds the
 * timestamp column back.
 */
package com.selroria.tests.audience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.selroria.common.certificate.StandInCA;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.identity.model.IdentityImpl;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.pending.PendingIdentityStorage;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pending identities that the start registers as "PendingIdentityStorage". */
public class PendingIdentitiesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static PendingIdentityStorage pending() {
        return (PendingIdentityStorage) StorageLocator.getStorage("PendingIdentityStorage");
    }

    /** A pending identity of the item, with a fresh key pair, as an enrolment request makes it. */
    static IdentityImpl identity(IContactDetailItem item, KeyPair keys) {
        // The identity URI and the item id tie the pending identity to its item;
        // findPendingIdentityByType looks it up by that item id.
        IdentityImpl identity = new IdentityImpl(item.getIdentityURI());
        identity.setContactDetailItemId(item.getId());
        identity.setKeyPair(keys);
        return identity;
    }

    static KeyPair keys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Test
    public void pendingIdentitiesAreAddedFoundReplacedAndRemoved() throws Exception {
        IContactDetailItem item = IdentisetsTest.selfItem("emailaddress", "personal", "a4-pending@example.org");
        PendingIdentity first = pending().addPendingIdentity(identity(item, keys()));
        assertSame(first, pending().getPendingIdentityById(first.getId()));

        KeyPair keys = keys();
        // A second identity for the same item replaces the first; after the restart only the
        // replacement remains.
        PendingIdentity replacing = pending().addPendingIdentity(identity(item, keys));
        assertSame(replacing, pending().findPendingIdentityByType(item.getId()));
        // The timestamp reaches the database only through updatePendingIdentity, and the value is
        // read back after the restart.
        replacing.setTimestamp(1234L);
        pending().updatePendingIdentity(replacing);

        Program.restart();
        assertNull(pending().getPendingIdentityById(first.getId()));
        PendingIdentity reloaded = pending().findPendingIdentityByType(item.getId());
        assertEquals(replacing.getId(), reloaded.getId());
        assertEquals(item.getIdentityURI(), reloaded.getIdentity());
        assertEquals(replacing.getIdentityKey(), reloaded.getIdentityKey());
        assertEquals(1234L, reloaded.getTimestamp());
        // Keys are compared by their encoded bytes, because the reload builds new key objects.
        assertArrayEquals(keys.getPrivate().getEncoded(), reloaded.getKeyPair().getPrivate().getEncoded());

        pending().removePendingIdentity(reloaded);
        assertNull(pending().getPendingIdentityById(replacing.getId()));
        // reload confirms the removal was stored and not only dropped from memory.
        pending().reload();
        assertNull(pending().findPendingIdentityByType(item.getId()));
    }

    @Test
    public void attachedCertificateBecomesAKeysetAndAnEndorsement() throws Exception {
        IContactDetailItem item = IdentisetsTest.selfItem("emailaddress", "business", "a4-certified@example.org");
        KeyPair keys = keys();
        PendingIdentity identity = pending().addPendingIdentity(identity(item, keys));
        long now = System.currentTimeMillis();
        // The certificate is valid from one minute ago for one day (86400000 ms) and certifies the
        // pending identity's own public key.
        X509Certificate certificate = StandInCA.getInstance().issue(new X500Principal("CN=a4-certified"),
                keys.getPublic(), new Date(now - 60000L), new Date(now + 86400000L));

        // Attaching the certificate ends the pending state: the endorsement is found by the item
        // id and names the issuer, and its status code gives the keyset that holds the certificate
        // and the private key.
        pending().attachCertificate(identity, certificate.getEncoded());

        assertNull(pending().getPendingIdentityById(identity.getId()));
        Endorsement endorsement = ContactHelper.getEndorsementStorage().getEndorsementByContact(item.getId());
        assertEquals(certificate.getIssuerDN().toString(), endorsement.getContactIdentity());
        assertEquals(40, endorsement.getStatus());
        Keyset keyset = ContactHelper.getKeysetStorage().getKeyset(endorsement.getStatusCode());
        assertArrayEquals(certificate.getEncoded(), keyset.getCertificate());
        assertArrayEquals(keys.getPrivate().getEncoded(), keyset.getPrivateKey());

        // a certificate that can't be read leaves the identity pending
        PendingIdentity unread = pending().addPendingIdentity(identity(item, keys()));
        try {
            // Cutting the encoded certificate to 100 bytes makes it unreadable; the attach must
            // throw StorageException and keep the same pending object.
            pending().attachCertificate(unread, Arrays.copyOf(certificate.getEncoded(), 100));
            fail("attached");
        } catch (StorageException expected) {
        }
        assertSame(unread, pending().getPendingIdentityById(unread.getId()));
    }

    @Test
    public void theStartAddsTheTimestampColumnToAnOlderDatabase() throws Exception {
        IContactDetailItem item = IdentisetsTest.selfItem("emailaddress", "personal", "a4-older@example.org");
        PendingIdentity identity = pending().addPendingIdentity(identity(item, keys()));
        // the table as version 4 left it
        StoredData.update("alter table selroriaBase.pendingidentity drop column timestamp");
        // Together with the dropped column, this makes the restart run the version 4 to 5
        // migration, which must add the column, read the existing row as 0 and then store new
        // values.
        StoredData.update("update selroriaBase.storageVersion set version=4 where storageName=?", "PendingIdentityStorage");

        Program.restart();
        assertEquals(5, StoredData.queryLong("select version from selroriaBase.storageVersion where storageName=?",
                "PendingIdentityStorage"));
        PendingIdentity reloaded = pending().getPendingIdentityById(identity.getId());
        assertEquals(0L, reloaded.getTimestamp());
        reloaded.setTimestamp(5678L);
        pending().updatePendingIdentity(reloaded);
        pending().reload();
        assertEquals(5678L, pending().getPendingIdentityById(identity.getId()).getTimestamp());
    }
}
