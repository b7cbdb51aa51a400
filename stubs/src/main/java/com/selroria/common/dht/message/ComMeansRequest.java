// Stand-in for the maker's peer network (com.selroria.common.dht.message): asks a peer for the
// communication means its user lets the sender use.
package com.selroria.common.dht.message;

public class ComMeansRequest extends PeerMessagePayload {
    private static final long serialVersionUID = 1L;

    public static final String SCHEMA = "selroria-schema://commeans_request";

    public ComMeansRequest() {
        super(SCHEMA);
    }
}
