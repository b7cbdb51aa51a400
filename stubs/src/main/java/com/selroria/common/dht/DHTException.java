// Stand-in for the maker's peer network (com.selroria.common.dht): the network could not do what
// was asked.
package com.selroria.common.dht;

public class DHTException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DHTException(String message) {
        super(message);
    }
}
