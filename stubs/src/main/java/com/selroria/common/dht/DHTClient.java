// Stand-in for the maker's peer network (com.selroria.common.dht): the node seen as a directory of
// listings. The program's node, DHT, is one.
package com.selroria.common.dht;

import com.selroria.common.dht.bp.filter.ListingFilter;
import com.selroria.common.nodeid.UnifiedID;

import java.util.List;

public interface DHTClient {

    boolean isConnected();

    /**
     * The listings published under the id that the filter accepts (copies).
     * DHTUnavailableException when the node is not connected.
     */
    List getListings(UnifiedID id, ListingFilter filter) throws InterruptedException;
}
