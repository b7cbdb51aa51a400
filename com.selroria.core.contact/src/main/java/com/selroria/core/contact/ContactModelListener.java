package com.selroria.core.contact;

import com.selroria.core.contact.impl.ContactDetailItemImpl;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.IContactItemValue;

/**
 * Told by the detail items of a contact when they change.
 */
public interface ContactModelListener {

	/** The value of the item changed; data is the previous value. */
	void onValueChanged(ContactDetailItemImpl item, IContactItemValue data);

	/** The enrolment of the item changed. */
	void onContactDeleted(ContactDetailItemImpl item);

	/** The indelible flag or the owner of the item changed. */
	void onContactAdded(ContactDetailItemImpl item);

	/** The description of the item changed; previousDescription is the previous description. */
	void onFieldAdded(ContactDetailItemImpl item, String previousDescription);

	/** The qualifier of the item changed; previousQualifier is the previous qualifier. */
	void onFieldRemoved(ContactDetailItemImpl item, String previousQualifier);

	/** The value of the item was cleared; the arguments are its previous qualifier, value and description. */
	void onDetailChanged(IContactDetailItem item, String qualifier, IContactItemValue data, String description);

	/** The item was added to the contact. */
	void onDetailRemoved(IContactDetailItem item);
}
