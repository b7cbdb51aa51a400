// Stand-in for the maker's peer network (com.selroria.common.dht): the address of a node, its id
// and its endpoint.
package com.selroria.common.dht;

import com.selroria.common.nodeid.UnifiedID;

import java.io.Serializable;

public interface IDHTAddress extends Serializable {

    UnifiedID getUnifiedId();

    DhtEndpoint getEndpoint();
}
