package com.selroria.core.contact.impl;

import com.selroria.core.model.ContactEntity;

/**
 * A managed contact that is also a contact entity.
 */
public interface EditableContact extends ManagedContact, ContactEntity {

  // nop.

}
