// Stand-in for the maker's peer network (com.selroria.common.dht): an in-process node, the only
// node of its network. connect and disconnect go through CONNECTING/DISCONNECTING and tell each
// status listener of every change. Listings are published, looked up and unpublished in memory
// (copies go in and come out, as over a wire); publishing or unpublishing asks the caller's
// CryptoCallback to sign, and the signature must verify with the listing's certificate. A message
// to a node is delivered only if that node is this one: then it is published on the local message
// bus topic named after its schema; to any other node it fails as an unreachable peer would.
// The node takes a new random id when it is made; its endpoint is 127.0.0.1:PORT.
package com.selroria.common.dht;

import com.selroria.common.certificate.CertificateNotAvailableException;
import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.bp.filter.ListingFilter;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.messagebus.MessageBus;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.util.Encoder;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;

import org.apache.log4j.Logger;

public class DHT implements DHTStatusSource, DHTClient, DhtService {

    private static final Logger logger = Logger.getLogger(DHT.class);

    /** The port of the node's endpoint. No socket is opened: the node is only reached in-process. */
    public static final int PORT = 4280;

    private static final String SCHEMA_PREFIX = "selroria-schema://";
    private static final String TOPIC_PREFIX = "mq_";

    private final List<DHTStatusListener> listeners = new CopyOnWriteArrayList<DHTStatusListener>();
    private volatile DHTStatus status = DHTStatus.DISCONNECTED;

    private final DHTManager manager;
    private final DhtNode localNode;
    /** unified id => the listings published under it */
    private final Map listings = new HashMap();

    protected DHT(DHTManager manager) {
        this.manager = manager;
        final IDHTAddress address = new NodeAddress(UnifiedID.random(), new DhtEndpoint("127.0.0.1", PORT));
        localNode = new DhtNode() {
            public IDHTAddress getAddress() {
                return address;
            }
        };
    }

    /** The facility that holds this node. */
    public DHTManager getManager() {
        return manager;
    }

    public DhtNode getLocalNode() {
        return localNode;
    }

    public DHTStatus getStatus() {
        return status;
    }

    public boolean isConnected() {
        return status == DHTStatus.CONNECTED;
    }

    public void addStatusListener(DHTStatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(DHTStatusListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() throws CertificateNotAvailableException {
        if (status == DHTStatus.CONNECTED) {
            return;
        }
        setStatus(DHTStatus.CONNECTING);
        setStatus(DHTStatus.CONNECTED);
    }

    public synchronized void disconnect() {
        if (status == DHTStatus.DISCONNECTED) {
            return;
        }
        setStatus(DHTStatus.DISCONNECTING);
        setStatus(DHTStatus.DISCONNECTED);
    }

    protected void setStatus(DHTStatus newStatus) {
        status = newStatus;
        for (DHTStatusListener listener : listeners) {
            listener.onStatusChanged(this, newStatus);
        }
    }

    public List getListings(UnifiedID id, ListingFilter filter) throws InterruptedException {
        checkInterrupted();
        requireConnected();
        List found = new ArrayList();
        synchronized (listings) {
            List published = (List) listings.get(id);
            if (published != null) {
                for (Iterator it = published.iterator(); it.hasNext();) {
                    Listing listing = copy((Listing) it.next());
                    if (filter == null || filter.accept(listing)) {
                        found.add(listing);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Publishes the listing under the id, in place of an earlier one of the same owner (a
     * certificate for the same key, as a renewed one is).
     * DHTException when the callback's signature does not verify with the listing's certificate.
     */
    void publish(UnifiedID id, Listing listing, CryptoCallback callback) {
        requireConnected();
        if (listing.getCertificate() == null) {
            throw new DHTException("Listing for " + id + " has no certificate");
        }
        checkOwner("publish " + id, listing.getCertificate(), callback);
        Listing stored = copy(listing);
        synchronized (listings) {
            List published = (List) listings.get(id);
            if (published == null) {
                published = new ArrayList();
                listings.put(id, published);
            }
            removeSameCertificate(published, listing.getCertificate());
            published.add(stored);
        }
        logger.info("Published listing " + id + " at " + stored.getAddress());
    }

    /**
     * Removes the listings under the id of the listing's owner (a certificate for the same key).
     * DHTException when the callback's signature does not verify with that certificate.
     */
    void unpublish(UnifiedID id, Listing listing, CryptoCallback callback) {
        requireConnected();
        synchronized (listings) {
            List published = (List) listings.get(id);
            if (published == null || !hasCertificate(published, listing.getCertificate())) {
                return;
            }
            checkOwner("unpublish " + id, listing.getCertificate(), callback);
            removeSameCertificate(published, listing.getCertificate());
            if (published.isEmpty()) {
                listings.remove(id);
            }
        }
        logger.info("Unpublished listing " + id);
    }

    public void sendTo(String identityURI, PeerMessagePayload payload)
            throws UnknownIdentityException, IOException, InterruptedException {
        checkInterrupted();
        requireConnected();
        UnifiedID id = UnifiedID.fromIdentityURI(identityURI);
        IDHTAddress address = null;
        synchronized (listings) {
            List published = (List) listings.get(id);
            if (published != null && !published.isEmpty()) {
                address = ((Listing) published.get(published.size() - 1)).getAddress();
            }
        }
        if (address == null) {
            throw new UnknownIdentityException(identityURI, "Identity not found in the DHT.");
        }
        deliver(address.getUnifiedId().toString(), address.getEndpoint().getHostAddress(),
                address.getEndpoint().getPort(), payload);
    }

    public void sendDirect(String nodeId, String hostAddress, int port, PeerMessagePayload payload)
            throws IOException, InterruptedException {
        checkInterrupted();
        requireConnected();
        deliver(nodeId, hostAddress, port, payload);
    }

    private void deliver(String nodeId, String hostAddress, int port, PeerMessagePayload payload) throws IOException {
        IDHTAddress local = localNode.getAddress();
        if (!local.getEndpoint().equals(new DhtEndpoint(hostAddress, port))) {
            throw new ConnectException("Connection refused: " + hostAddress + ":" + port);
        }
        if (!local.getUnifiedId().toString().equals(nodeId)) {
            throw new IOException("No node " + nodeId + " at " + hostAddress + ":" + port);
        }
        PeerMessagePayload received = (PeerMessagePayload) Encoder.fromBytes(Encoder.toBytes(payload));
        String schema = received.getSchema();
        String topic = TOPIC_PREFIX + (schema.startsWith(SCHEMA_PREFIX) ? schema.substring(SCHEMA_PREFIX.length()) : schema);
        try {
            MessageBus.publish(topic, received);
        } catch (JMSException e) {
            throw new IOException("Message " + schema + " not delivered: " + e.getMessage(), e);
        }
    }

    private void requireConnected() {
        if (status != DHTStatus.CONNECTED) {
            throw new DHTUnavailableException("Not connected to DHT.");
        }
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    private static void checkOwner(String request, byte[] certificate, CryptoCallback callback) {
        byte[] data = request.getBytes(StandardCharsets.UTF_8);
        if (!CryptoProvider.getInstance().verify(certificate, data, callback.sign(data))) {
            throw new DHTException("Refused to " + request + ": not signed with the key of the listing's certificate");
        }
    }

    private static Listing copy(Listing listing) {
        return (Listing) Encoder.fromBytes(Encoder.toBytes(listing));
    }

    private static boolean hasCertificate(List published, byte[] certificate) {
        for (Iterator it = published.iterator(); it.hasNext();) {
            if (sameOwner(((Listing) it.next()).getCertificate(), certificate)) {
                return true;
            }
        }
        return false;
    }

    private static void removeSameCertificate(List published, byte[] certificate) {
        for (Iterator it = published.iterator(); it.hasNext();) {
            if (sameOwner(((Listing) it.next()).getCertificate(), certificate)) {
                it.remove();
            }
        }
    }

    private static boolean sameOwner(byte[] certificate, byte[] other) {
        try {
            CryptoProvider crypto = CryptoProvider.getInstance();
            return crypto.parseCertificate(certificate).getPublicKey().equals(crypto.parseCertificate(other).getPublicKey());
        } catch (Exception e) {
            return Arrays.equals(certificate, other);
        }
    }

    private static final class NodeAddress implements IDHTAddress {
        private static final long serialVersionUID = 1L;

        private final UnifiedID id;
        private final DhtEndpoint endpoint;

        NodeAddress(UnifiedID id, DhtEndpoint endpoint) {
            this.id = id;
            this.endpoint = endpoint;
        }

        public UnifiedID getUnifiedId() {
            return id;
        }

        public DhtEndpoint getEndpoint() {
            return endpoint;
        }

        public String toString() {
            return id + "@" + endpoint;
        }
    }
}
