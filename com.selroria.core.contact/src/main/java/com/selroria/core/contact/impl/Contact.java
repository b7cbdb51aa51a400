package com.selroria.core.contact.impl;

import com.selroria.core.contact.contactfield.impl.EditableContactField;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class holds the information of one contact: its numeric id, its
 * personal identifier and its contact detail items.
 */
public class Contact implements ContactRecord {
	private String personalIdentifier;
	private int id;
	private ContactIndex items = new ContactIndex();
	private boolean dirty;
	private String owner;
	
	private ContactMatcher store;
	private final ContactFactory factory;
	private static final String SEPARATOR = "::";
	private final ContactItemRemover storage;

	public Contact(ContactItemRemover storage, ContactMatcher store,
			ContactFactory factory) {
		this.storage = storage;
		this.store = store;
		this.factory = factory;
	}

	/**
	 * Returns the internal numeric id asociated to this contact.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the internal numeric id this contact is associated with.
	 * 
	 * @param id
	 *            the new numeric id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setPersonalIdentifier(String personalIdentifier) {
		this.personalIdentifier = personalIdentifier;
	}

	/**
	 * Adds a new contact detail item to this contact. Returns
	 * <code>null</code> if the item could not be added.
	 */
	public ContactDetailItemImpl addItem(String field, String ns, IContactItemValue data,
			int itemId, int owner, boolean required, String description,
			long timestamp) {
		ContactDetailItemImpl item = buildItem(field, ns, data, owner, required, description, timestamp);
		// The id is set before indexing, so the index sees the final id when it decides whether to
		// accept the item.
		item.setId(itemId);
		if (items.addItem(item, field, ns))
			return item;
		return null;
	}

	/**
	 * Builds and populates a ContactDetailItemImpl object with the given values.
	 */
	private ContactDetailItemImpl buildItem(String field,
			String ns, IContactItemValue data, int owner, boolean required,
			String description, long timestamp) {
		ContactDetailItemImpl item = new ContactDetailItemImpl(this, factory);
		item.setDataInternal(data);
		item.setContactFieldId(field);
		item.setQualifierInternal(ns);
		item.setOwnedByInternal(owner);
		item.setIndelibleInternal(required);
		item.setDescriptionInternal(description);
		item.setLastDataChange(timestamp);
		return item;
	}

	/**
	 * Removes the given item from the item index and marks this contact dirty.
	 */
	public void storeItem(IContactDetailItem item) {
		items.removeItem(item);
		setDirty(true);
	}

	/**
	 * Returns the personal identifier of this contact.
	 * 
	 * @return the Personal Identifier of this contact as a String
	 */
	public String getPersonalIdentifier() {
		return personalIdentifier;
	}

	public void changePersonalIdentifier(String newIdentifier) {
		// Precondition: the new identifier differs from the current one, which must be non-null
		// while assertions are enabled.
		assert (!getPersonalIdentifier().equals(newIdentifier));
		store.containsItemOwnedBy(getPersonalIdentifier(), id);
		try {
			if (store.containsItem(newIdentifier, id))
				setPersonalIdentifier(newIdentifier);
			else {
				// Falls back to the identifier with the numeric id appended, e.g. "abc" with id 42
				// gives "abc_42"; the assertion that the store holds it is checked only when
				// assertions are enabled.
				String candidate = newIdentifier + "_" + id;
				boolean found = store.containsItem(candidate, id);
				assert (found);
				setPersonalIdentifier(candidate);
			}
		} catch (UnknownContactIdException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of contact detail items this contact has.
	 */
	public int getContactCount() {
		return getItems().size();
	}

	/**
	 * Returns the collection of contact detail items this contact has.
	 */
	public Collection getItems() {
		return items.getAllItems();
	}

	/**
	 * Never returns null: a null field or a field with no items under the qualifier gives an empty
	 * list.
	 */
	public Collection findItems(IContactField k,
			String ns) {
		Collection l = null;
		if (k != null)
			l = items.getItems(k.getIdentifier(), ns, false);
		if (l == null)
			return (Collection) Collections.emptyList();
		return l;
	}

	public IContactDetailItem findIdItemByOwner(String owner) {
		// A null owner matches nothing rather than items with no owner.
		if (owner == null)
			return null;
		for (Iterator it = getItems().iterator(); it.hasNext();) {
			IContactDetailItem item = (IContactDetailItem) it.next();
			// Only items of the "id" field are considered; the first one in getItems order whose
			// owner matches wins.
			if ("id".equals(item.getContactField()
					.getIdentifier())) {
				if (owner.equals(String.valueOf(item.getOwnedBy())))
					return item;
			}
		}
		return null;
	}

	/**
	 * For internal use only. Returns the owner of this contact.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * For internal use only. Sets the owner of this contact.
	 * 
	 * @param owner
	 *            the new owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public IContactDetailItem getItemById(int itemId) {
		return items.findById(itemId);
	}

	/**
	 * Returns the first item, in getItems order, whose identity equals the given one, or null.
	 */
	public IContactDetailItem getItemByIdentity(String identity) {
		if (identity == null)
			return null;
		for (Iterator it = getItems().iterator(); it.hasNext();) {
			IContactDetailItem item = (IContactDetailItem) it.next();
			if (identity.equals(item.getIdentity()))
				return item;
		}
		return null;
	}

	/**
	 * Appends a ContactDetailItem to this contact.
	 */
	public IContactDetailItem addItem(IContactField field,
			String namespace, IContactItemValue data) {
		// Delegates with ownedBy 0.
		return addItem(field, namespace, data, 0);
	}

	/**
	 * Adds a ContactDetailItem built from the given data to this contact.
	 * Returns <code>null</code> if the field is not an existing editable field
	 * or the item could not be added.
	 */
	public IContactDetailItem addItem(IContactField field,
			String namespace, IContactItemValue data, int ownedBy) {
		// Returns null, without changing the contact, for a null field or value, a field that is
		// not an EditableContactField, or one that does not exist.
		if (field == null || data == null)
			return null;
		if (!(field instanceof EditableContactField))
			return null;
		if (!((EditableContactField) field).exists())
			return null;
		ContactDetailItemImpl item = buildItem(field.getIdentifier(), namespace,
				data, ownedBy, false, null, System.currentTimeMillis());
		storage.removeItem(item);
		if (items.addItem(item, field.getIdentifier(), namespace)) {
			// The contact is marked dirty only when the index accepts the item.
			setDirty(true);
			item.notifyRemoved();
			return item;
		}
		return null;
	}

	/**
	 * Tests whether this contact is equal to the given object.
	 */
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (other instanceof Contact) {
			Contact x = (Contact) other;
			if (id != x.id)
				return false;
			if (!NullSafeObjects.equals(personalIdentifier,
					x.personalIdentifier))
				return false;
			// Assumes this instance was built with a non-null storage; hashCode, by contrast,
			// tolerates null.
			if (!storage.equals(x.storage))
				return false;
			if (!items.isSameIndexAs(x.items))
				return false;
		} else
			return false;
		return true;
	}

	/**
	 * Computes a hash code for this object.
	 */
	public int hashCode() {
		// Mixes storage, personal identifier, items and id with weights 3, 7, 1 and 11; e.g. with
		// the other parts 0 and id 5 the hash is 55.
		int hash = 3 * (storage == null ? 0 : storage.hashCode())
				+ 7 * (personalIdentifier == null ? 0 : personalIdentifier
						.hashCode()) + (items == null ? 0 : items.hashCode())
				+ 11 * id;
		return hash == 0 ? super.hashCode() : hash;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean b) {
		dirty = b;
	}

	public String toString() {
		return getClass().getSimpleName() + "@" + id + ":"
				+ getPersonalIdentifier();
	}
}
