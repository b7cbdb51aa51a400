package com.selroria.core.contact.a;

import com.selroria.common.storage.Storable;
import com.selroria.core.contact.a.a.GroupHandle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

import java.util.Collection;

/**
 * Notifications take a GroupHandle rather than a ContactGroup. The handle stays the same object
 * when setGroup swaps in another DefaultGroup, so listeners can key on it.
 */
public interface GroupStorage extends Storable {

	/**
	 * Name under which this storage is identified as a Storable.
	 */
	String STORAGE_NAME = "GroupStorage";

	/**
	 * Returns all groups known by this storage.
	 */
	Collection getGroups();

	/**
	 * Returns a group with the given name.
	 */
	ContactGroup findGroupByName(String name);

	/**
	 * Returns a group with the given id.
	 */
	ContactGroup findGroupById(int id);

	/**
	 * Returns all groups the given contact is in.
	 */
	Collection getGroupsOf(Contact contact);

	/**
	 * Returns a group with the given label.
	 */
	ContactGroup findGroupByLabel(String label);

	/**
	 * Adds a group to the storage.
	 */
	void addGroup(ContactGroup group);

	/**
	 * Registers a change listener with this storage.
	 */
    void addChangeSetListener( ChangeSetListener listener );

	/**
	 * Removes a <code>ChangeSetListener</code> from this storage.
	 */
    void removeChangeSetListener( ChangeSetListener listener );

	/**
	 * Sends notifications regarding group changes.
	 */
	void notifyChange(GroupHandle group, ChangeType changeType);

	/**
	 * Sends notifications regarding changes to contacts which belong to a group.
	 */
	void notifyContactsChange(GroupHandle group, Collection changes);

	/**
	 * Sends notifications on label changes.
	 */
	void notifyLabelChange(GroupHandle group, String label);

}
