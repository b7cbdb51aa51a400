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
    private String messageId;
    private byte[] encryptedSourceKey;
    private byte[] encryptedDestKey;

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

    /** The sender's id of the message, which answers (an SF error, say) refer to. */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** The key info of the source: binds the source identity to its public key (CryptoProvider.wrapKey). */
    public byte[] getEncryptedSourceKey() {
        return encryptedSourceKey;
    }

    public void setEncryptedSourceKey(byte[] encryptedSourceKey) {
        this.encryptedSourceKey = encryptedSourceKey;
    }

    /**
     * The key info of the destination: binds the destination identity to the public key the data
     * was encrypted for (CryptoProvider.wrapKey), so the receiver finds its own key.
     */
    public byte[] getEncryptedDestKey() {
        return encryptedDestKey;
    }

    public void setEncryptedDestKey(byte[] encryptedDestKey) {
        this.encryptedDestKey = encryptedDestKey;
    }
}
