/*
 * A PendingIdentityTransaction on the given registry, labelled "External change", which also keeps
 * that registry as parent.
 */
package com.selroria.core.identity.store;

@SuppressWarnings("synthetic-access")
class ExternalChange extends PendingIdentityTransaction {

	final PendingIdentityRegistry parent;

    public ExternalChange(PendingIdentityRegistry parent) {
        super(parent, "External change");
        this.parent = parent;
    }
}
