package com.selroria.internal.extensions;

/**
 * An owner of contact items outside this program, as declared by an owner element of the contact
 * plugin's externalOwners extension point: its id and the name shown for it.
 */
public class ExternalOwner {

    private final String id;

    private final String displayName;

    public ExternalOwner(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return id;
    }
}
