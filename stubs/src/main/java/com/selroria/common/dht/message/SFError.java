// Stand-in for the maker's peer network (com.selroria.common.dht.message): why a store-and-forward
// server could not deliver or keep a message, carried encoded as the data of a
// store_and_forward_nack message.
package com.selroria.common.dht.message;

import java.io.Serializable;

public class SFError implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String reason;

    public SFError(String reason) {
        this.reason = reason;
    }

    public String toString() {
        return "SFError: " + reason;
    }
}
