// Stand-in for the maker's peer network (com.selroria.common.dht.message): a message to or from a
// store-and-forward server: a message to keep for an offline peer
// (selroria-schema://store_and_forward_send), a request to hand over the kept messages
// (selroria-schema://store_and_forward_flush, signed by the requester) or an error report on a
// message (selroria-schema://store_and_forward_nack, its data an encoded SFError).
package com.selroria.common.dht.message;

public class SFMessage extends PeerMessagePayload {
    private static final long serialVersionUID = 1L;

    private byte[] signature;

    public SFMessage(String schema) {
        super(schema);
    }

    public SFMessage(String schema, String messageId) {
        super(schema);
        setMessageId(messageId);
    }

    /** The requester's signature of its identity, by which the server checks a flush request. */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
