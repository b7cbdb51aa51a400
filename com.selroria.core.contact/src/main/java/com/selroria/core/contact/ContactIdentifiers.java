package com.selroria.core.contact;

import java.util.Collection;

/**
 * A set of identifiers known to the contact bundle, such as the external owners of contact items.
 */
public interface ContactIdentifiers {

	/**
	 * @return all the identified elements
	 */
	Collection getAllIdentifiers();

	/**
	 * @return true when an element has the given identifier
	 */
	boolean containsIdentifier(String identifier);
}
