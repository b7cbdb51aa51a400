/*
 * Sets up two enrolled self items, an endorsement by the first item of the second, an endorsement
 * of the first item and a pending identity, and then revokes the first item's enrolment. It checks
 * that both enrolments leave their items and the enrolment storage and that the first item's
 * endorsement is gone. It then runs the enrolment publisher until the DHT listing for the first
 * item's unified id is gone. ContactDeletionTest also uses enrolledItem to get a sender item that
 * has a keyset and a certificate.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.common.certificate.StandInCA;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.dht.DHT;
import com.selroria.common.enrolment.EnrolmentState;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.enrolment.publish.EnrolmentPublisher;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.endorsement.impl.EndorsementImpl;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.identity.model.IdentityImpl;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

/** Revoking the enrolment of a detail item. */
public class RevokeEnrolmentTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /** An item of the self contact enrolled with a keyset whose certificate names the subject. */
    static IContactDetailItem enrolledItem(SelfContact self, String address, String subject) throws Exception {
        // The email item is added to the self contact, and then the enrolment, keyset and
        // certificate are made for it.
        IContactDetailItem item = self.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), null,
                new EmailAddressParticulars(address));
        // Each call generates a fresh RSA key pair at the provider's default size.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The certificate is valid from one hour ago (3600000 ms) to one day ahead (86400000 ms),
        // so it is valid while the test runs.
        byte[] certificate = StandInCA.getInstance().issue(new X500Principal(subject), keys.getPublic(),
                new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 86400000L))
                .getEncoded();
        Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(
                new KeysetBuilder(keys.getPrivate().getEncoded(), keys.getPublic().getEncoded(), certificate));
        // The new enrolment is forced to COMPLETE and given the keyset; flushing the enrolment
        // storage then writes that state.
        Enrolment enrolment = item.createEnrolment(false, "C4 " + address);
        ((StoredEnrolment) enrolment).setState(EnrolmentState.COMPLETE);
        ((StoredEnrolment) enrolment).setKeyset(keyset);
        ContactHelper.getEnrolmentStorage().flush();
        return item;
    }

    @Test
    public void theEnrolmentAndThoseOfTheItemsItEndorsedAreRemovedAndUnpublishedWithItsEndorsement() throws Exception {
        // enrolments are published as they are made while the network is connected
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        // This waits at most 50 times 100 ms, which is 5 seconds, for the DHT to connect, and goes
        // on even if it has not.
        for (int i = 0; i < 50 && !dht.isConnected(); i++) {
            Thread.sleep(100);
        }
        SelfContact self = ContactHelper.getSelfContact();
        IContactDetailItem item = enrolledItem(self, "me@c4.example", "CN=me@c4.example");
        IContactDetailItem endorsed = enrolledItem(self, "alias@c4.example", "CN=alias@c4.example");
        EndorsementImpl byMe = new EndorsementImpl();
        byMe.setContactDetailItemId(endorsed.getId());
        // The endorsement's contact identity is the first item's certificate subject, which ties
        // this endorsement of the second item to the first item.
        byMe.setContactIdentity("CN=me@c4.example");
        byMe.setStatus(40);
        ContactHelper.getEndorsementStorage().addEndorsement(byMe);
        EndorsementImpl own = new EndorsementImpl();
        own.setContactDetailItemId(item.getId());
        own.setCertificateInfo(item.getEnrolment().getKeyset());
        own.setStatusCode(item.getEnrolment().getKeysetId());
        own.setContactIdentity("CN=Selroria stand-in CA,O=Selroria stand-in");
        own.setStatus(40);
        ContactHelper.getEndorsementStorage().addEndorsement(own);
        IdentityImpl pending = new IdentityImpl("identity://emailaddress/me@c4.example");
        pending.setContactDetailItemId(item.getId());
        ContactHelper.getPendingIdentityStorage().addPendingIdentity(pending);
        // The ids and the unified id are read before the revoke, because after it getEnrolment
        // returns null.
        int enrolmentId = item.getEnrolment().getId();
        UnifiedID uid = UnifiedID.parse(item.getEnrolment().getUnifiedId());
        // Exactly one listing is expected before the revoke, published when the enrolment was made
        // while the DHT was connected.
        assertEquals(1, dht.getListings(uid, null).size());
        int endorsedEnrolmentId = endorsed.getEnrolment().getId();

        ContactHelper.revokeEnrolment(item);

        assertNull(item.getEnrolment());
        assertNull(ContactHelper.getEnrolmentStorage().getEnrolment(enrolmentId, true));
        // The second item loses its enrolment as well, because the revoked identity endorsed it.
        assertNull(endorsed.getEnrolment());
        assertNull(ContactHelper.getEnrolmentStorage().getEnrolment(endorsedEnrolmentId, true));
        assertNull(ContactHelper.getEndorsementStorage().getEndorsementByContact(item.getId()));
        EnrolmentPublisher publisher = (EnrolmentPublisher) ServiceRegistry.getInstance()
                .getService(EnrolmentPublisher.SERVICE_ID);
        // The listing need not vanish at once, so the test tries up to 50 rounds of forced
        // refresh, a publisher run and a 100 ms pause, and stops as soon as the listing is gone.
        for (int i = 0; i < 50 && !dht.getListings(uid, null).isEmpty(); i++) {
            publisher.forceRefresh();
            publisher.run();
            Thread.sleep(100);
        }
        assertTrue(dht.getListings(uid, null).isEmpty());
    }
}
