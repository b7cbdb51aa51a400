/*
 * Self contact that can also be loaded, marked deleted and told of model changes by detail items.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactModelListener;
import com.selroria.core.contact.Loadable;
import com.selroria.core.contact.SelfContact;

public interface ManagedContactDetail extends Loadable, DeletableContact,
    ContactModelListener, SelfContact {

  // nop.

}
