package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.publish.EnrolmentPublisher;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.identity.model.IdentityImpl;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EnrolmentPublisher, a timed service of the contact bundle and the enrolment storage's
 * listener, publishes the user's complete enrolments as listings on the DHT, renews their
 * certificates that near expiry and unpublishes revoked ones.
 */
public class EnrolmentPublishingTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void enrolmentsArePublishedRenewedAndUnpublished() throws Exception {
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        dht.connect();
        IContactDetailItem item = Identities.addSelfItem("e4.published@example.org");
        Enrolment enrolment = item.createEnrolment(false, "E4 listing");
        ContactHelper.getContactStorage().flush();

        // the certificate of the identity's key, endorsed by the CA: it expires within the five
        // days that the publisher's verify run checks ahead
        KeyPair pair = Identities.keyPair();
        long now = System.currentTimeMillis();
        byte[] certificate = Identities.certificate(pair, "e4", now - 9 * Identities.DAY, now + Identities.DAY);
        IdentityImpl identity = new IdentityImpl(item.getIdentityURI());
        identity.setContactDetailItemId(item.getId());
        identity.setKeyPair(pair);
        PendingIdentity pending = ContactHelper.getPendingIdentityStorage().addPendingIdentity(identity);
        ContactHelper.getPendingIdentityStorage().attachCertificate(pending, certificate);
        Keyset keyset = ContactHelper.getEndorsementStorage().getEndorsementByContact(item.getId()).getCertificateInfo();
        ((StoredEnrolment) enrolment).setKeyset(keyset);
        enrolment.setStatus(Enrolment.COMPLETE);
        ContactHelper.getEnrolmentStorage().flush();

        UnifiedID id = UnifiedID.parse(enrolment.getUnifiedId());
        Listing listing = onlyListing(dht, id);
        assertArrayEquals(certificate, listing.getCertificate());
        assertArrayEquals(certificate, listing.getEndorsementCertificate());
        assertEquals("E4 listing", listing.getDescription());
        assertEquals(dht.getLocalNode().getAddress().getUnifiedId(), listing.getAddress().getUnifiedId());

        // at the next start the publisher finds the enrolment through the user's items; its
        // first run verifies the endorsements, renews the one that nears expiry and publishes it
        Program.restart();
        dht.disconnect();
        dht.connect();
        EnrolmentPublisher publisher = (EnrolmentPublisher) ServiceRegistry.getInstance().getService(EnrolmentPublisher.SERVICE_ID);
        publisher.run();
        byte[] renewed = ContactHelper.getKeysetStorage().getKeyset(keyset.getId()).getCertificate();
        assertTrue(CryptoProvider.getInstance().parseCertificate(renewed).getNotAfter().getTime() > now + 5 * Identities.DAY);
        assertArrayEquals(renewed, onlyListing(dht, id).getEndorsementCertificate());
        assertArrayEquals(renewed, onlyListing(dht, id).getCertificate());
        // each timed run is one that the publisher's throttle (3 minutes) lets through
        assertTrue(publisher.getPeriod() > 3 * 60 * 1000);

        // a revoked enrolment is queued and unpublished at the next run
        ContactHelper.revokeEnrolment(ContactHelper.getSelfContact().getItemById(item.getId()));
        publisher.forceRefresh();
        publisher.run();
        assertTrue(dht.getListings(id, null).isEmpty());
    }

    private static Listing onlyListing(DHT dht, UnifiedID id) throws Exception {
        List listings = dht.getListings(id, null);
        assertEquals(1, listings.size());
        return (Listing) listings.get(0);
    }
}
