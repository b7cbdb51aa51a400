// Stand-in for the maker's peer network (com.selroria.common.dht): where a node is reached, a host
// address and a port.
package com.selroria.common.dht;

import java.io.Serializable;

public final class DhtEndpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String hostAddress;
    private final int port;

    public DhtEndpoint(String hostAddress, int port) {
        this.hostAddress = hostAddress;
        this.port = port;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        return o instanceof DhtEndpoint && port == ((DhtEndpoint) o).port
                && hostAddress.equals(((DhtEndpoint) o).hostAddress);
    }

    public int hashCode() {
        return hostAddress.hashCode() * 31 + port;
    }

    public String toString() {
        return hostAddress + ":" + port;
    }
}
