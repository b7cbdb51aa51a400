/*
 * Copy of a contact detail item whose field values are taken at construction, bound to the same
 * contact record and factory as the source.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.model.IContactDetailItem;

/**
 * A contact detail item that we can hand around.
 */
public class ContactDetailCopy extends ContactDetailItemImpl {

  public ContactDetailCopy(final IContactDetailItem item) {
    // The source must be a ContactDetailItemImpl, because its contact holder supplies the factory;
    // any other IContactDetailItem fails this cast.
    super(item.getContact(), ((ContactDetailItemImpl)item).getContactHolder()
        .getFactory());
    setId(item.getId());
    setDataInternal(item.getData());
    setContactFieldId(item.getContactFieldId());
    setQualifierInternal(item.getQualifier());
    setOwnedByInternal(item.getOwnedBy());
    setIndelibleInternal(item.isIndelible());
    setDescriptionInternal(item.getDescription());
    setLastDataChange(item.getLastDataChange());
  }

  public boolean equals(final Object object) {
    boolean base = super.equals(object);
    if (base) {
      // Beyond the base match on data and contact field, both items must refer to the very same
      // contact instance; base equality already proves the argument is a ContactDetailItemImpl, so
      // this cast holds.
      base = getContact() == ((IContactDetailItem)object).getContact();
    }
    return base;
  }
}
