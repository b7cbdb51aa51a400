/*
 * Orders groups by label without regard to case, and GroupStorage sorts its copy of the groups
 * with it in getGroups.
 */
package com.selroria.core.contact.group;

import com.selroria.core.contact.a.ContactGroup;

import java.util.Comparator;

class LabelComparator implements Comparator {
	final GroupStorage storage;
	
	LabelComparator(GroupStorage storage) {
		this.storage = storage;
	}
	
	/**
	 * Ignores case, as the map keys do. A null label throws NullPointerException.
	 */
	public int compareLabels(ContactGroup first, ContactGroup second) {
		String firstLabel = first.getLabel();
		String secondLabel = second.getLabel();
		// "Work" against "friends" compares 'w' with 'f', giving a positive result, so friends
		// sorts first.
		return firstLabel.compareToIgnoreCase(secondLabel);
	}
	
	@Override
	public int compare( Object o1, Object o2 ) {
		// Elements that are not ContactGroup throw ClassCastException here.
		return compareLabels((ContactGroup)o1, (ContactGroup)o2 );
	}
}
