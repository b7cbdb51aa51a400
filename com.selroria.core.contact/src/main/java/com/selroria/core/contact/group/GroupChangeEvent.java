/*
 * Carries the GroupChange records of one notifyChanges round, with their description such as
 * "Manual" or a batch name, to ChangeSetListener.onChange.
 */
package com.selroria.core.contact.group;

import com.selroria.core.contact.a.ChangeSet;

import java.util.Collection;

class GroupChangeEvent implements ChangeSet {
	private final Collection changes;
	private final String source;
	
	public GroupChangeEvent( Collection changes, String description ) {
		this.changes = changes;
		this.source = description;
	}
	
	public Collection getItems() {
		return this.changes;
	}
	
	public String getDescription() {
		return this.source;
	}
}
