// Stand-in for the maker's peer network (com.selroria.common.dht): a node of the network.
package com.selroria.common.dht;

public interface DhtNode {

    IDHTAddress getAddress();
}
