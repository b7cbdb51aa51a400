package com.selroria.tests.messagebox;

import static org.junit.Assert.assertTrue;

import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.certificate.StandInCA;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.DhtEndpoint;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.endorsement.impl.EndorsementImpl;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.message.impl.PublishedMessageDestination;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.internal.common.ServiceLocator;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.security.auth.x500.X500Principal;

/**
 * An identity that the user holds the key of, as the user has it once enrolled and endorsed: an
 * e-mail address item of a contact, a key pair with its certificate from the (stand-in) CA kept as
 * a keyset, the CA's endorsement, and an enrolment with that keyset. A complete enrolment is
 * published on the peer network by the program (EnrolmentPublisher).
 */
public final class OwnIdentity {

    public final String uri;
    final KeyPair keys;
    final byte[] certificate;
    public final IContactDetailItem item;

    private OwnIdentity(String uri, KeyPair keys, byte[] certificate, IContactDetailItem item) {
        this.uri = uri;
        this.keys = keys;
        this.certificate = certificate;
        this.item = item;
    }

    public static OwnIdentity enrol(ContactRecord owner, String address, boolean complete) throws Exception {
        awaitConnected();
        IContactDetailItem item = owner.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), "personal",
                new EmailAddressParticulars(address));
        owner.setDirty(true);
        ContactHelper.getContactStorage().flush();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate certificate = StandInCA.getInstance().issue(new X500Principal("CN=" + address), keys.getPublic(),
                new Date(now - 3600000L), new Date(now + 365L * 86400000L));
        Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(new KeysetBuilder(keys.getPrivate().getEncoded(),
                keys.getPublic().getEncoded(), certificate.getEncoded()));
        EndorsementImpl endorsement = new EndorsementImpl();
        endorsement.setStatusCode(keyset.getId());
        endorsement.setContactDetailItemId(item.getId());
        endorsement.setContactIdentity(StandInCA.NAME);
        endorsement.setStatus(40);
        ContactHelper.getEndorsementStorage().addEndorsement(endorsement);
        EnrolmentStorage enrolments = ContactHelper.getEnrolmentStorage();
        Enrolment enrolment = item.createEnrolment(false, address);
        ((StoredEnrolment) enrolment).setKeyset(keyset);
        if (complete) {
            enrolment.setStatus(Enrolment.COMPLETE);
        }
        enrolments.flush();
        owner.setDirty(true);
        ContactHelper.getContactStorage().flush();
        return new OwnIdentity(item.getIdentityURI(), keys, certificate.getEncoded(), item);
    }

    /** The sender information of a message sent from this identity. */
    public String from() {
        FromInformation from = new FromInformation();
        from.addEntry(new IdentityEntry("Sender " + uri, uri));
        return from.toXml();
    }

    /** The destinations of a message sent to this identity. */
    public String to() {
        MessageDestinationSet to = new MessageDestinationSet();
        to.addDestination(new PublishedMessageDestination("Receiver " + uri, uri));
        return to.toString();
    }

    /**
     * Publishes the identity's listing as a node of the peer network does: here at the address of
     * this program's node, or else at a node of that address that has gone (another id).
     */
    void publish(boolean atThisNode) throws Exception {
        DHTManager manager = (DHTManager) ServiceLocator.lookup(DHTManager.class.getName());
        IDHTAddress local = manager.getLocalAddress();
        DefaultListing listing = new DefaultListing();
        listing.setUnifiedId(UnifiedID.parse(uri).toString());
        listing.setCertificate(certificate);
        listing.setEndorsementCertificate(certificate);
        listing.setAddress(atThisNode ? local : new GoneNode(local.getEndpoint()));
        listing.setSignature(CryptoProvider.getInstance().sign(keys.getPrivate().getEncoded(), uri));
        manager.publish(UnifiedID.parse(uri), listing, data -> CryptoProvider.getInstance().sign(keys.getPrivate().getEncoded(), data));
    }

    static DHT awaitConnected() throws Exception {
        final DHT dht = ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
        await(() -> dht.isConnected());
        return dht;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The message of that subject in the messages, or null. */
    public static IMessageModel find(Collection messages, String subject) {
        for (Iterator it = messages.iterator(); it.hasNext();) {
            IMessageModel message = (IMessageModel) it.next();
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        return null;
    }

    /** A node of the peer network that is no longer there. */
    static final class GoneNode implements IDHTAddress {
        private static final long serialVersionUID = 1L;
        private final UnifiedID id = UnifiedID.random();
        private final DhtEndpoint endpoint;

        GoneNode(DhtEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        public UnifiedID getUnifiedId() {
            return id;
        }

        public DhtEndpoint getEndpoint() {
            return endpoint;
        }
    }
}
