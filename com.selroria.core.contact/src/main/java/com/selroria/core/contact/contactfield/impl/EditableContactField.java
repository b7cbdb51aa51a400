package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.model.contactfield.IContactField;

/**
 * Internal specialisation of contact fields that adds a deletion operation
 * to the contact field.
 *
 * @see IContactField
 * @see DeletableContact
 */
public interface EditableContactField extends DeletableContact, IContactField {
}
