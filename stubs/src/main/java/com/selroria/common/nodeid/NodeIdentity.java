// Stand-in for the maker's node ids (com.selroria.common.nodeid), written from its callers: the
// node id allocated to this program, with the key and certificate it was allocated for.
package com.selroria.common.nodeid;

public class NodeIdentity {

    private byte[] nodeId;
    private byte[] key;
    private byte[] certificate;

    public byte[] getNodeId() {
        return nodeId;
    }

    public void setNodeId(byte[] nodeId) {
        this.nodeId = nodeId;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }
}
