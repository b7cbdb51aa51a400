// Stand-in for the maker's store-and-forward server (a server that is not here), which keeps the
// messages for peers that can't be reached and hands them over when the peer asks for them. It
// runs in this process, at this program's node of the peer network stand-in (DHT), with a fresh
// RSA key and a certificate from the stand-in CA. A store request (store_and_forward_send) that
// the network delivers there is decrypted with the server's key and its signature checked with the
// certificates of the sender's listings; the message is kept for its destination, unless it is
// larger than MAX_SIZE: then the sender gets a store_and_forward_nack with the reason, encrypted
// for the key of its newest listing. A flush request (store_and_forward_flush), checked the same
// way, sends the messages kept for the requester to the node of its newest listing as secure
// messages; one that can't be delivered is kept.
package com.xynk.server.dht.sf;

import com.selroria.common.crypto.CertificateSupplier;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.certificate.StandInCA;
import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.message.ContentMessage;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.dht.message.SFError;
import com.selroria.common.dht.message.SFMessage;
import com.selroria.common.messagebus.MessageBus;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.util.Encoder;
import com.selroria.internal.common.ServiceLocator;
import com.xynk.server.dht.config.model.SFInfo;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

public final class StandInSFServer implements MessageListener {

    private static final Logger logger = Logger.getLogger(StandInSFServer.class);

    /** The largest message (its encrypted data, in bytes) that the server keeps. */
    private static final int MAX_SIZE = 256 * 1024;

    /** Minutes that the server's information may be kept. */
    private static final long TIME_TO_LIVE = 60;

    private static final String SEND = "selroria-schema://store_and_forward_send";
    private static final String FLUSH = "selroria-schema://store_and_forward_flush";
    private static final String NACK = "selroria-schema://store_and_forward_nack";

    private static StandInSFServer instance;

    private final KeyPair keys;
    private final byte[] certificate;
    /** unified id of a destination => the store requests (SFMessage) kept for it */
    private final Map kept = new HashMap();

    private StandInSFServer() throws GeneralSecurityException, JMSException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        certificate = StandInCA.getInstance().issue(new X500Principal("CN=Selroria stand-in store-and-forward server"),
                keys.getPublic(), new Date(now - 60000L), new Date(now + 3650L * 24 * 60 * 60 * 1000)).getEncoded();
        MessageBus bus = new MessageBus();
        bus.subscribe("mq_store_and_forward_send", this);
        bus.subscribe("mq_store_and_forward_flush", this);
        logger.info("Stand-in store-and-forward server started (no real server is contacted)");
    }

    /** The server of this process, started on first use. */
    public static synchronized StandInSFServer getInstance() throws GeneralSecurityException, JMSException {
        if (instance == null) {
            instance = new StandInSFServer();
        }
        return instance;
    }

    /** What the configuration service tells of this server: its node, address and certificate. */
    public SFInfo getInfo() {
        IDHTAddress address = dht().getLocalNode().getAddress();
        return new SFInfo(address.getUnifiedId().toString(), address.getEndpoint().getHostAddress(),
                address.getEndpoint().getPort(), certificate, TIME_TO_LIVE);
    }

    public void onMessage(Message message) {
        try {
            SFMessage received = (SFMessage) ((ObjectMessage) message).getObject();
            SFMessage request = (SFMessage) Encoder.fromBytes(CryptoProvider.getInstance()
                    .decrypt(keys.getPrivate().getEncoded(), new SenderCertificates(), received.getData()).getPlaintext());
            if (SEND.equals(received.getSchema())) {
                keep(request);
            } else if (FLUSH.equals(received.getSchema())) {
                handOver(request.getSource());
            }
        } catch (Exception e) {
            logger.warn("Store-and-forward request refused: " + e.getMessage());
        }
    }

    private void keep(SFMessage request) throws Exception {
        int size = request.getData() == null ? 0 : request.getData().length;
        if (size > MAX_SIZE) {
            nack(request, "The message has " + size + " bytes, more than the " + MAX_SIZE + " the server keeps");
            return;
        }
        synchronized (kept) {
            List forDestination = (List) kept.get(request.getDestination());
            if (forDestination == null) {
                forDestination = new ArrayList();
                kept.put(request.getDestination(), forDestination);
            }
            forDestination.add(request);
        }
    }

    private void handOver(String peer) throws Exception {
        List forPeer;
        synchronized (kept) {
            forPeer = (List) kept.remove(peer);
        }
        if (forPeer == null) {
            return;
        }
        Listing listing = newestListing(peer);
        for (Iterator it = forPeer.iterator(); it.hasNext();) {
            SFMessage request = (SFMessage) it.next();
            ContentMessage message = new ContentMessage();
            message.setDestination(request.getDestination());
            message.setEncryptedDestKey(request.getEncryptedDestKey());
            message.setMessageId(request.getMessageId());
            message.setData(request.getData());
            try {
                send(listing, message);
            } catch (Exception e) {
                logger.warn("Kept message for " + peer + " not delivered: " + e.getMessage());
                keep(request);
            }
        }
    }

    private void nack(SFMessage request, String reason) throws Exception {
        Listing listing = newestListing(request.getSource());
        SFMessage error = new SFMessage(NACK, request.getMessageId());
        error.setData(Encoder.toBytes(new SFError(reason)));
        SFMessage nack = new SFMessage(NACK, request.getMessageId());
        nack.setDestination(request.getSource());
        nack.setEncryptedDestKey(request.getEncryptedSourceKey());
        nack.setData(CryptoProvider.getInstance().encrypt(keys.getPrivate(),
                CryptoProvider.getInstance().parseCertificate(listing.getCertificate()).getPublicKey(), Encoder.toBytes(error)));
        send(listing, nack);
    }

    private static void send(Listing listing, PeerMessagePayload message) throws Exception {
        IDHTAddress address = listing.getAddress();
        dht().sendDirect(address.getUnifiedId().toString(), address.getEndpoint().getHostAddress(),
                address.getEndpoint().getPort(), message);
    }

    private static Listing newestListing(String peer) throws Exception {
        Listing newest = null;
        for (Iterator it = dht().getListings(UnifiedID.parse(peer), null).iterator(); it.hasNext();) {
            Listing listing = (Listing) it.next();
            if (newest == null || listing.getTimestamp() > newest.getTimestamp()) {
                newest = listing;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("No listing of " + peer);
        }
        return newest;
    }

    private static DHT dht() {
        return ((DHTManager) ServiceLocator.lookup(DHTManager.class.getName())).getDHT();
    }

    /** The certificates of the listings of a request's sender (its source). */
    private static final class SenderCertificates implements CertificateSupplier {
        public Collection getCertificates(Object certificateCriterion) {
            Collection certificates = new ArrayList();
            SFMessage request = (SFMessage) Encoder.fromBytes((byte[]) certificateCriterion);
            try {
                for (Iterator it = dht().getListings(UnifiedID.parse(request.getSource()), null).iterator(); it.hasNext();) {
                    Listing listing = (Listing) it.next();
                    certificates.add(listing.getCertificate());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return certificates;
        }
    }
}
