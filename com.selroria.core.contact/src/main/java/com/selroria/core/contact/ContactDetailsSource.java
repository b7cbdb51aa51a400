package com.selroria.core.contact;

import com.selroria.core.model.ChangeType;
import com.selroria.core.model.ContactRecord;

/**
 * The change of one contact within a {@link ContactGroup}.
 */
public interface ContactDetailsSource {

	/**
	 * @return the changed contact: a {@link SelfContact} or a {@link com.selroria.core.model.Contact}
	 */
	ContactRecord getEntity();

	/**
	 * @return the kind of change
	 */
	ChangeType getDetailItem();
}
