// Stand-in for the maker's peer network (com.selroria.common.dht): no node is known for the
// identity.
package com.selroria.common.dht;

public class UnknownIdentityException extends DHTException {
    private static final long serialVersionUID = 1L;

    private final String identity;

    public UnknownIdentityException(String identity, String message) {
        super(identity + ": " + message);
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
