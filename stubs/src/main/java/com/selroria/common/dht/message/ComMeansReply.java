// Stand-in for the maker's peer network (com.selroria.common.dht.message): a peer's answer to a
// ComMeansRequest, the means as data.
package com.selroria.common.dht.message;

public class ComMeansReply extends PeerMessagePayload {
    private static final long serialVersionUID = 1L;

    public static final String SCHEMA = "selroria-schema://commeans_reply";

    public ComMeansReply() {
        super(SCHEMA);
    }
}
