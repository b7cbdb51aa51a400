// Stand-in for the maker's peer network (com.selroria.common.dht.message): a message between
// nodes. Its schema names what it is ("selroria-schema://NAME"); a node that receives it publishes
// it on the local message bus topic mq_NAME.
package com.selroria.common.dht.message;

import java.io.Serializable;

public abstract class PeerMessagePayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String schema;
    private String source;
    private String destination;
    private byte[] data;

    protected PeerMessagePayload(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    /** The unified id of the sender's identity. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The unified id of the receiver's identity. */
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
