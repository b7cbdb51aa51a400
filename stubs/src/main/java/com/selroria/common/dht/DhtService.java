// Stand-in for the maker's peer network (com.selroria.common.dht): the node seen as a messaging
// service, registered as a facility under this interface's name. The program's node, DHT, is one.
package com.selroria.common.dht;

import com.selroria.common.dht.message.PeerMessagePayload;

import java.io.IOException;

public interface DhtService {

    DHTStatus getStatus();

    DhtNode getLocalNode();

    /**
     * Sends the payload to the node listed for the identity.
     * UnknownIdentityException when no listing is published for it.
     */
    void sendTo(String identityURI, PeerMessagePayload payload)
            throws UnknownIdentityException, IOException, InterruptedException;

    /** Sends the payload to the node with the id at the host and port; IOException if none is there. */
    void sendDirect(String nodeId, String hostAddress, int port, PeerMessagePayload payload)
            throws IOException, InterruptedException;
}
