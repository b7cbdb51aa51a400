/*
 * Records one change to a group for listeners: the group handle, the kind of change and, for
 * membership changes, the contacts involved.
 */
package com.selroria.core.contact.group;

import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.a.a.GroupHandle;
import com.selroria.core.model.ChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class GroupChange implements com.selroria.core.contact.a.GroupChange {
	private final GroupHandle group;
	private final ChangeType type;
	private Collection contacts;
	
	public GroupChange( GroupHandle group, ChangeType type ) {
		this.group = group;
		this.type = type;
	}
	
	/**
	 * Creates the list on first use and appends to it, so repeated calls add up. A null collection
	 * makes addAll throw.
	 */
	public void addContacts( Collection contacts) {
		if(this.contacts == null ) {
			this.contacts = new ArrayList();
		}
		
		this.contacts.addAll( contacts );
	}
	
	public ContactGroup getGroup() {
		return this.group;
	}
	
	public GroupHandle getGroupDefinition() {
		return this.group;
	}
	
	public ChangeType getAction() {
		return this.type;
	}
	
	/**
	 * Returns a shared empty list when addContacts never ran, so callers get an empty collection,
	 * never null.
	 */
	public Collection getChanges() {
		Collection result;
		if(this.contacts == null ) {
			result = Collections.emptyList();
		}else {
			result = this.contacts;
		}
		
		return result;
	}
}
