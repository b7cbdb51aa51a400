// Stand-in for the maker's peer network (com.selroria.common.dht): what sends status changes.
package com.selroria.common.dht;

public interface DHTStatusSource {
    DHTStatus getStatus();

    void addStatusListener(DHTStatusListener listener);

    void removeStatusListener(DHTStatusListener listener);
}
