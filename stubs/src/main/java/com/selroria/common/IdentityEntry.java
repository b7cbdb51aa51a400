// Stand-in for the maker's sender information (com.selroria.common): a name with the identity it
// stands for, one entry of a FromInformation.
package com.selroria.common;

import java.io.Serializable;

public class IdentityEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String identity;

    public IdentityEntry(String name, String identity) {
        this.name = name;
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }

    public String toString() {
        return name + " <" + identity + ">";
    }
}
