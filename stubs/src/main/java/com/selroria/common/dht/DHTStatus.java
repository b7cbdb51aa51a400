// Stand-in for the maker's peer network (com.selroria.common.dht): the states of a node's connection.
package com.selroria.common.dht;

public enum DHTStatus {
    CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, FAILED
}
