package com.selroria.core.contact;

import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.IContactItemValue;

/**
 * The change of one detail item of a contact.
 */
public interface ContactDetailView {

	/**
	 * @return the changed item
	 */
	IContactDetailItem getDetailItem();

	/**
	 * @return the kind of change
	 */
	ChangeType getEntity();

	/**
	 * @return the qualifier the item had before the change, if recorded
	 */
	String getFieldName();

	/**
	 * @return the value the item had before the change, if recorded
	 */
	IContactItemValue getValue();

	/**
	 * @return the description the item had before the change, if recorded
	 */
	String getDisplayValue();
}
