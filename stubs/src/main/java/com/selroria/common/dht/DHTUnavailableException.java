// Stand-in for the maker's peer network (com.selroria.common.dht): the network can't be reached,
// mostly because the node is not connected.
package com.selroria.common.dht;

public class DHTUnavailableException extends DHTException {
    private static final long serialVersionUID = 1L;

    public DHTUnavailableException() {
        super("DHT not available.");
    }

    public DHTUnavailableException(String message) {
        super(message);
    }
}
