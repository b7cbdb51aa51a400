// Stand-in for the maker's peer network (com.selroria.common.dht.message): a secure message from
// one identity to another, its data encrypted for the destination's key and signed by the
// source's (CryptoProvider.encrypt). Source and destination are unified ids.
package com.selroria.common.dht.message;

public class ContentMessage extends PeerMessagePayload {
    private static final long serialVersionUID = 1L;

    public static final String SCHEMA = "selroria-schema://secure_message";

    public ContentMessage() {
        super(SCHEMA);
    }
}
