package com.selroria.core.contact;

import com.selroria.core.model.IContactDetailItem;

/**
 * Selects detail items.
 */
public interface ContactItemFilter {

	/**
	 * @return true when the item is selected
	 */
	boolean accepts(IContactDetailItem item);
}
