package com.selroria.core.contact.impl;


/**
 * A managed contact that is also a contact entity.
 */
public interface EditableContact extends ManagedContact, com.selroria.core.model.Contact {

  // nop.

}
