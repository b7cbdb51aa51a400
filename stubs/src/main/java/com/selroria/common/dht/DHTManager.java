// Stand-in for the maker's peer network (com.selroria.common.dht): the facility that holds this
// program's node.
package com.selroria.common.dht;

public class DHTManager {

    private final DHT dht = new DHT();

    public DHT getDHT() {
        return dht;
    }
}
