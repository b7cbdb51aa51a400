// Stand-in for the maker's peer network (com.selroria.common.dht.bp): texts that describe
// listings, for the log.
package com.selroria.common.dht.bp;

import com.selroria.common.dht.IDHTAddress;

public final class BpFormatter {

    private BpFormatter() {
    }

    /** "identity at node id@host:port". */
    public static String describe(DhtNodeAddress address) {
        IDHTAddress node = address.getAddress();
        return address.getIdentity() + " at "
                + (node == null ? "no address" : node.getUnifiedId() + "@" + node.getEndpoint());
    }
}
