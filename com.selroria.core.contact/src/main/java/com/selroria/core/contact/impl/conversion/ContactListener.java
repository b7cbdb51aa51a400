/*
 * Receives recorded contact changes, either as one linked data string or as a collection of
 * records for one contact and change type.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.contact.impl.ContactWrapper;
import com.selroria.core.model.ChangeType;

import java.util.Collection;

public interface ContactListener {
	
	public void recordChange(ContactWrapper c, ChangeType type, String linkedData);
	public void recordChanges(ContactWrapper c, ChangeType type, Collection records);

}
