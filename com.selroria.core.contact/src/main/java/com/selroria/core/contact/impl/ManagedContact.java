/*
 * Contact record that can also be loaded, marked deleted and told of model changes; ContactFactory
 * hands these out.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactModelListener;
import com.selroria.core.contact.Loadable;
import com.selroria.core.model.ContactRecord;

public interface ManagedContact extends Loadable, DeletableContact,
    ContactModelListener, ContactRecord {

  // nop.

}
