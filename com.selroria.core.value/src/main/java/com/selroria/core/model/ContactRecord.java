/*
 * Declares a contact record's id, its personal identifier, its dirty flag and access to its detail
 * items. Items are found by item id, by field and identity field name, or by identity string, and
 * are added with a field, a qualifier and a value. The second addItem also takes the id of the
 * owner.
 */
package com.selroria.core.model;

import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

import java.util.Collection;

public interface ContactRecord {

    public abstract String getPersonalIdentifier();

    public abstract void setPersonalIdentifier(String pId);

    public abstract int getContactCount();

    public abstract Collection getItems();

    public abstract Collection findItems(IContactField contactField, String identityFieldName);

    public abstract IContactDetailItem getItemById(int id);

    public abstract IContactDetailItem addItem(IContactField contactField, String qualifier,
            IContactItemValue value);

    public abstract IContactDetailItem addItem(IContactField contactField, String qualifier, IContactItemValue value,
            int ownedBy);

    public abstract IContactDetailItem getItemByIdentity(String identity);

    public abstract int getId();

    public abstract void setDirty(boolean dirty);

    public abstract boolean isDirty();

    public static final int DEFAULT_ID = 0;
}
