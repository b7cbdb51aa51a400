/*
 * Builds the data the harvest tests share: contacts with one e-mail address, an enrolled address
 * on the user's own contact, and DHT listings published the way the peer owning an identity would.
 * Enrolments and listings get RSA key pairs and certificates issued by the CA instance, valid from
 * a minute ago until a day ahead. Keys are remembered per identity URI, so publishing the same
 * identity again signs with the same key. This is what lets a test turn a listing from endorsed to
 * unendorsed. publish first waits for the DHT to connect.
 */
package com.selroria.tests.harvest;

import static org.junit.Assert.assertTrue;

import com.selroria.common.certificate.StandInCA;
import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.model.Contact;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.internal.common.ServiceLocator;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/** The data a user and the peers make: contacts with an e-mail address, listings peers publish. */
final class Peers {

    /** Each peer's key pair, by identity: a peer publishes again with the same keys. */
    private static final Map<String, KeyPair> KEYS = new HashMap<String, KeyPair>();

    private Peers() {
    }

    /**
     * Polls every 50 ms for up to ten seconds until the DHT reports connected, then asserts it.
     * Callers therefore fail at this point rather than publishing to an unconnected DHT.
     */
    static DHTManager network() throws InterruptedException {
        DHTManager manager = (DHTManager) ServiceLocator.lookup(DHTManager.class.getName());
        long end = System.currentTimeMillis() + 10000;
        while (!manager.getDHT().isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("the start connects the DHT", manager.getDHT().isConnected());
        return manager;
    }

    /** A new contact with one e-mail address, stored. */
    static Contact contact(String name, String email) throws Exception {
        Contact contact = ContactHelper.getContactStorage().getContactByIdentifier(name);
        contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), "personal",
                new EmailAddressParticulars(email));
        // The new item is flushed at once, so later lookups and the harvest read it from storage.
        ContactHelper.getContactStorage().flush();
        return contact;
    }

    /**
     * An e-mail address of the user's own, enrolled: its enrolment holds the user's key pair and
     * a certificate for it.
     */
    static IContactDetailItem enrolledOwnAddress(String email) throws Exception {
        ContactRecord self = ContactHelper.getSelfContact();
        IContactDetailItem item = self.addItem(FacetRegistry.getInstance().getContactField("emailaddress"),
                "personal", new EmailAddressParticulars(email));
        ContactHelper.getContactStorage().flush();
        KeyPair keys = keyPair();
        // A fresh key pair is made on each call. The keyset holds the encoded private and public
        // keys and a certificate for the item's identity URI.
        Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(new KeysetBuilder(keys.getPrivate().getEncoded(),
                keys.getPublic().getEncoded(), certificate(item.getIdentityURI(), keys)));
        EnrolmentStorage enrolments = ContactHelper.getEnrolmentStorage();
        // The enrolment is cast to StoredEnrolment to attach the keyset, so this relies on the
        // storage returning that type.
        Enrolment enrolment = enrolments.createEnrolment(item.getId(), item.getIdentityURI(), true, "own");
        ((StoredEnrolment) enrolment).setKeyset(keyset);
        enrolments.flush();
        // The enrolment is linked to the item and self is marked dirty before the flush, so the
        // enrolment is stored on the user's own contact, where senders look for an enrolled
        // identity.
        item.setEnrolment(enrolment);
        self.setDirty(true);
        ContactHelper.getContactStorage().flush();
        return item;
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA keys, used both for the user's own enrolments and for peer listings.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static byte[] certificate(String identityURI, KeyPair keys) throws Exception {
        long now = System.currentTimeMillis();
        // The subject common name is just the URI's hashCode. The validity window starts a minute
        // in the past, so a certificate is valid as soon as it is issued, and it lasts one day.
        return StandInCA.getInstance().issue(new X500Principal("CN=" + identityURI.hashCode()),
                keys.getPublic(), new Date(now - 60000L), new Date(now + 86400000L)).getEncoded();
    }

    static IContactDetailItem email(Contact contact) {
        // Returns the contact's first item, which for contacts built by contact() is the e-mail
        // address it added.
        return (IContactDetailItem) contact.getItems().iterator().next();
    }

    /**
     * Publishes, as the peer that holds the identity does (EnrolmentPublisher's path), a listing of
     * the identity signed with the peer's key at this node's address; endorsed by the CA or not.
     */
    static Listing publish(String identityURI, boolean endorsed) throws Exception {
        DHTManager manager = network();
        // Keys are made once per identity, so republishing replaces the listing with one signed by
        // the same key.
        if (!KEYS.containsKey(identityURI)) {
            KEYS.put(identityURI, keyPair());
        }
        final KeyPair keys = KEYS.get(identityURI);
        byte[] certificate = certificate(identityURI, keys);
        final CryptoProvider crypto = CryptoProvider.getInstance();
        DefaultListing listing = new DefaultListing();
        // The listing is keyed by the UnifiedID derived from the identity URI, the same id the
        // publish call below uses.
        listing.setUnifiedId(UnifiedID.fromIdentityURI(identityURI).toString());
        listing.setCertificate(certificate);
        // The address is this node's own, so requests aimed at the listing's node reach the
        // running program.
        listing.setAddress(manager.getLocalAddress());
        listing.setSignature(crypto.sign(keys.getPrivate().getEncoded(), identityURI));
        // An endorsed listing carries its own certificate again as the endorsement; an unendorsed
        // one carries none.
        if (endorsed) {
            listing.setEndorsementCertificate(certificate);
        }
        // The callback signs whatever data the DHT hands it with the same private key as the
        // listing signature.
        manager.publish(UnifiedID.fromIdentityURI(identityURI), listing, new CryptoCallback() {
            public byte[] sign(byte[] data) {
                return crypto.sign(keys.getPrivate().getEncoded(), data);
            }
        });
        return listing;
    }
}
