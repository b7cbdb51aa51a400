// Stand-in for the maker's peer network (com.selroria.common.dht): the facility that holds this
// program's node and publishes the program's listings through it.
package com.selroria.common.dht;

import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.nodeid.UnifiedID;

public class DHTManager {

    private final DHT dht = new DHT(this);

    public DHT getDHT() {
        return dht;
    }

    /** The address of this program's node. */
    public IDHTAddress getLocalAddress() {
        return dht.getLocalNode().getAddress();
    }

    /**
     * Publishes the listing under the id; the callback signs for the listing's certificate.
     * DHTUnavailableException when the node is not connected.
     */
    public void publish(UnifiedID id, Listing listing, CryptoCallback callback) {
        dht.publish(id, listing, callback);
    }

    /** Removes the listing published under the id; the callback signs for its certificate. */
    public void unpublish(UnifiedID id, Listing listing, CryptoCallback callback) {
        dht.unpublish(id, listing, callback);
    }
}
