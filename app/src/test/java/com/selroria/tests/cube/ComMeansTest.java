/*
 * Tests how the cube service finds the communication means of a contact in three ways. First,
 * locally, from the metrics and priorities kept in the cube storages. Second, over the network, by
 * asking a peer that has published a listing. Third, between two own identities that have
 * exchanged a secure message. service and contacts look up the registered service and storage on
 * every call, addItem adds a flushed work email item, and priorities reduces a collection of means
 * to a map from identity to priority. The data is built with the CubeStoragesTest and OwnIdentity
 * helpers.
 */
package com.selroria.tests.cube;

import static com.selroria.tests.messagebox.OwnIdentity.await;
import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.certificate.StandInCA;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.common.dht.message.ComMeansReply;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.messagebus.MessageBus;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.Encoder;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.CubeContext;
import com.selroria.core.cube.CubeService;
import com.selroria.core.cube.Device;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.impl.ComMeansImpl;
import com.selroria.core.cube.impl.ComMeansService;
import com.selroria.core.cube.impl.DeviceData;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;
import com.selroria.tests.messagebox.OwnIdentity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.ObjectMessage;
import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

/** ComMeansService, the timed service that gives the communication means of a contact. */
public class ComMeansTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static CubeService service() {
        return (CubeService) ServiceRegistry.getInstance().getService(CubeService.SERVICE_ID);
    }

    static ContactManager contacts() {
        return (ContactManager) StorageLocator.getStorage("ContactStorage");
    }

    static IContactDetailItem addItem(Contact contact, String address) throws Exception {
        IContactDetailItem item = contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"),
                "work", new EmailAddressParticulars(address));
        contacts().flush();
        return item;
    }

    /**
     * If two means share an identity, the map keeps the priority of the last one iterated.
     */
    static Map<String, Integer> priorities(Collection means) {
        Map<String, Integer> byIdentity = new HashMap<String, Integer>();
        for (Iterator i = means.iterator(); i.hasNext();) {
            IComMeans m = (IComMeans) i.next();
            byIdentity.put(m.getIdentity(), m.getPriority());
        }
        return byIdentity;
    }

    @Test
    public void aContactGetsTheMeansOfItsAudiencesAtTheLocalLocationAndDisposition() throws Exception {
        // The shared item goes into the audience's identiset and the hidden item does not.
        IContactDetailItem shared = CubeStoragesTest.selfItem("k1-shared@example.org");
        IContactDetailItem hidden = CubeStoragesTest.selfItem("k1-hidden@example.org");
        Contact peer = contacts().getContactByIdentifier("k1-peer");
        Identiset set = ((IdentisetStorage) StorageLocator.getStorage("IdentisetStorage")).createIdentiset("k1-set");
        set.addItem(shared);
        Audience audience = ((AudienceStorage) StorageLocator.getStorage("AudienceStorage")).createAudience("k1-peers", null, 0);
        audience.addContact(peer);
        audience.addIdentiset(set);

        // The first two entries of getAll are taken as the local and the other location, and the
        // same is done for the dispositions, so each storage needs at least two entries.
        Iterator locations = CubeStoragesTest.locations().getAll().iterator();
        Location here = (Location) locations.next();
        Location elsewhere = (Location) locations.next();
        Iterator dispositions = CubeStoragesTest.dispositions().getAll().iterator();
        Disposition available = (Disposition) dispositions.next();
        Disposition busy = (Disposition) dispositions.next();
        Device phone = CubeStoragesTest.devices().getOrCreate(new DeviceData(0, "k1-phone", 1));
        ComMetrics sharedHere = CubeStoragesTest.makeMetrics(here.getId(), phone.getId(), shared.getId(), 0);
        // This is the one priority row that matches everything: the peer's audience, the available
        // disposition and metrics for the shared item at the local location, with priority 5.
        CubeStoragesTest.makePriority(audience.getId(), available.getId(), sharedHere.getId(), 5);
        // not given: an item outside the contact's identisets, another location, another disposition, priority 0
        ComMetrics hiddenHere = CubeStoragesTest.makeMetrics(here.getId(), phone.getId(), hidden.getId(), 0);
        CubeStoragesTest.makePriority(audience.getId(), available.getId(), hiddenHere.getId(), 8);
        ComMetrics sharedElsewhere = CubeStoragesTest.makeMetrics(elsewhere.getId(), phone.getId(), shared.getId(), 0);
        CubeStoragesTest.makePriority(audience.getId(), available.getId(), sharedElsewhere.getId(), 7);
        CubeStoragesTest.makePriority(audience.getId(), busy.getId(), sharedHere.getId(), 6);
        // This adds a second row of priority 0 for the same audience, disposition and metrics; the
        // expected result still gives the shared item priority 5.
        CubeStoragesTest.makePriority(audience.getId(), available.getId(), sharedHere.getId(), 0);

        // the location and disposition set reach the change listeners, the current node among them
        List<Object> reported = new ArrayList<Object>();
        service().addChangeListener((loc, disp) -> {
            reported.add(loc);
            reported.add(disp);
        });
        service().addLocation(here);
        service().addDisposition(available);
        // Indexes 2 and 3 hold the second report, which addDisposition triggers: it carries both
        // the location set before and the new disposition.
        assertSame(here, reported.get(2));
        assertSame(available, reported.get(3));
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        // The current cube context has the same address as the DHT's local node.
        assertEquals(dht.getLocalNode().getAddress(), CubeContext.getCurrent().getAddress());

        Collection means = service().getMeansByContact(peer);
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put(shared.getIdentityURI(), 5);
        expected.put("Selroria secure Message", 6);
        // The expected result has exactly two entries: the shared item's identity URI with 5 and
        // the secure message means with 6.
        assertEquals(expected, priorities(means));
        for (Iterator i = means.iterator(); i.hasNext();) {
            IComMeans m = (IComMeans) i.next();
            // The priority-5 means carries the disposition id as its device id, and the other
            // carries the location id shifted left by 16 plus the disposition id; for example,
            // location 2 and disposition 3 give 2 × 65536 + 3 = 131075.
            assertEquals(m.getPriority() == 5 ? available.getId() : (here.getId() << 16) + available.getId(), m.getDeviceId());
        }
    }

    @Test
    public void aPeersMeansAreAskedForOverTheNetwork() throws Exception {
        DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        // Connecting first lets the listing below be published and the request be sent.
        dht.connect();
        IContactDetailItem sender = CubeStoragesTest.selfItem("k1-sender@example.org");
        Contact peer = contacts().getContactByIdentifier("k1-remote");
        String identity = addItem(peer, "k1-remote@example.org").getIdentityURI();
        Audience audience = ((AudienceStorage) StorageLocator.getStorage("AudienceStorage"))
                .createAudience("k1-remotes", "K1 sender", sender.getId());
        audience.addContact(peer);

        // the peer, which runs on this node of the stand-in network, publishes its endorsed listing ...
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair keys = generator.generateKeyPair();
        X509Certificate certificate = StandInCA.getInstance().issue(new X500Principal("CN=k1-remote"), keys.getPublic(),
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L));
        // Requests are matched by this unified id, which is derived from the remote contact's
        // email identity URI.
        final String unifiedId = UnifiedID.fromIdentityURI(identity).toString();
        DefaultListing listing = new DefaultListing();
        listing.setUnifiedId(unifiedId);
        listing.setCertificate(certificate.getEncoded());
        listing.setEndorsementCertificate(certificate.getEncoded());
        // The listing points at this node's own address, so the request comes back to the
        // subscriber set up below.
        listing.setAddress(dht.getLocalNode().getAddress());
        listing.setSignature(CryptoProvider.getInstance().sign(keys.getPrivate().getEncoded(), identity));
        // Publishing takes a signer that signs whatever data it is given with the peer's private
        // key.
        dht.getManager().publish(UnifiedID.fromIdentityURI(identity), listing,
                data -> CryptoProvider.getInstance().sign(keys.getPrivate().getEncoded(), data));

        // ... and answers the requests sent to it with its means, to the address the request gives
        final List<String> askedBy = new ArrayList<String>();
        new MessageBus().subscribe("mq_commeans_request", message -> {
            try {
                PeerMessagePayload request = (PeerMessagePayload) ((ObjectMessage) message).getObject();
                // Requests for other destinations are ignored, so the reply only answers requests
                // aimed at this peer's unified id.
                if (!unifiedId.equals(request.getDestination())) {
                    return;
                }
                askedBy.add(request.getSource());
                IComMeans skype = new ComMeansImpl();
                skype.setIdentity("identity://skypeid/k1-remote");
                skype.setPriority(2);
                ComMeansReply reply = new ComMeansReply();
                reply.setSource(request.getDestination());
                reply.setDestination(request.getSource());
                // The reply body is one encoded means, a Skype identity with priority 2, sent from
                // the requested unified id back to the requester's source.
                reply.setData(Encoder.toBytes(new IComMeans[] { skype }));
                // The request data decodes to three values, which are passed to sendDirect in
                // order as a string, a string and an int.
                Object[] address = ComMeansService.decodeAddress(request.getData());
                dht.sendDirect(address[0].toString(), (String) address[1], ((Integer) address[2]).intValue(), reply);
            } catch (Exception e) {
                // The subscriber callback cannot throw checked exceptions, so any failure is
                // wrapped in an unchecked one.
                throw new IllegalStateException(e);
            }
        });

        long start = System.currentTimeMillis();
        Collection means = service().getItemsByContact(peer);
        // The whole round trip of request, reply and result must finish in under 5 seconds.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // The request's source is the unified id of the audience's sender item, so the asker is
        // known by its sender identity.
        assertEquals(UnifiedID.fromIdentityURI(sender.getIdentityURI()).toString(), askedBy.get(0));
        // Only the single means from the reply comes back for this contact.
        assertEquals(1, means.size());
        assertEquals(Integer.valueOf(2), priorities(means).get("identity://skypeid/k1-remote"));
    }

    @Test
    public void peersThatExchangedAMessageAnswerEachOthersRequests() throws Exception {
        // Two identities are enrolled on the same self contact, so each side of the exchange runs
        // on this one program.
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "k1-a@example.org", true);
        OwnIdentity b = OwnIdentity.enrol(ContactHelper.getSelfContact(), "k1-b@example.org", true);
        // each peer knows the other as a contact of an audience that shares its ubiety (Personal)
        Identiset personal = ((IdentisetStorage) StorageLocator.getStorage("IdentisetStorage")).findIdentiset("Personal");
        Contact aKnowsB = contacts().getContactByIdentifier("k1-b");
        addItem(aKnowsB, "k1-b@example.org");
        Contact bKnowsA = contacts().getContactByIdentifier("k1-a");
        addItem(bKnowsA, "k1-a@example.org");
        AudienceStorage audiences = (AudienceStorage) StorageLocator.getStorage("AudienceStorage");
        Audience ofA = audiences.createAudience("k1-a-side", "K1 A", a.item.getId());
        ofA.addContact(aKnowsB);
        ofA.addIdentiset(personal);
        Audience ofB = audiences.createAudience("k1-b-side", "K1 B", b.item.getId());
        ofB.addContact(bKnowsA);
        ofB.addIdentiset(personal);

        final MessageBoxManager manager = MessageBoxManager.getInstance();
        IMessageModel message = manager.createMessageWithContent("selroria-schema://secure_message", a.from(), b.to(),
                MessageDirection.OUTGOING);
        message.setSubject("K1 hello");
        manager.processMessage(message);
        // The test waits for the message to reach the inbox, so the exchange is complete before
        // any means are requested.
        await(() -> find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "K1 hello") != null);

        long start = System.currentTimeMillis();
        // After the message, each side's request for the other's means includes the secure message
        // means, and both requests together must take under 10 seconds.
        assertTrue(priorities(service().getItemsByContact(aKnowsB)).containsKey("Selroria secure Message"));
        assertTrue(priorities(service().getItemsByContact(bKnowsA)).containsKey("Selroria secure Message"));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
