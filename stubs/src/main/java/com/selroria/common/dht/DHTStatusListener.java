// Stand-in for the maker's peer network (com.selroria.common.dht): receiver of status changes.
package com.selroria.common.dht;

public interface DHTStatusListener {
    void onStatusChanged(DHTStatusSource source, DHTStatus status);
}
