// Stand-in for the maker's server model (com.xynk.server.dht.config.model): what the
// configuration web service tells of a store-and-forward server: its node id and address, its
// certificate (messages to it are encrypted for its key) and how many minutes the information
// may be kept.
package com.xynk.server.dht.config.model;

import java.io.Serializable;

public class SFInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String nodeId;
    private final String hostAddress;
    private final int port;
    private final byte[] certificate;
    private final long timeToLive;

    public SFInfo(String nodeId, String hostAddress, int port, byte[] certificate, long timeToLive) {
        this.nodeId = nodeId;
        this.hostAddress = hostAddress;
        this.port = port;
        this.certificate = certificate;
        this.timeToLive = timeToLive;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    /** Minutes. */
    public long getTimeToLive() {
        return timeToLive;
    }
}
