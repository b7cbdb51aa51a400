package com.selroria.core.contact;

import com.selroria.core.model.IContactDetailItem;

/**
 * Decides whether a detail item matches.
 */
public interface ContactItemMatcher {

	/**
	 * @return true when the item matches
	 */
	boolean matches(IContactDetailItem item);
}
