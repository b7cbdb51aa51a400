package com.selroria.core.contact.a;

import com.selroria.core.contact.impl.DeletableContact;

/**
 *  ManagedGroup combines {@link ContactGroup} and {@link DeletableContact}
 *  to offer a single handle for operations on a group.
 */
public interface ManagedGroup extends ContactGroup, DeletableContact {

}
