package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactDetailView;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.conversion.ContactListener;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A ManagedContact implementation wrapping a regular contact.
 */
public class ContactWrapper implements ManagedContact, ContactRecord {

	private static final Logger logger = Logger
			.getLogger(ContactWrapper.class);

	/**
	 * the contact wrapped by this object
	 */
	protected Contact contact;
	/**
	 * Whether a change has been notified since the flag was last cleared.
	 */
	private boolean changed;
	/**
	 * whether this objects is being marked for removal.
	 */
	private boolean myIsBeingRemoved;
	/**
	 * The controller in charge of notifying other objects about the changes
	 * of this contact.
	 */
	private final ContactListener dispatcher;

	public ContactWrapper(Contact c, ContactListener ctrl,
			boolean notifyCreation) {
		contact = c;
		dispatcher = ctrl;
		if (notifyCreation) {
			notifyCreated();
		}
	}

	public Contact getContact() {
		return contact;
	}

	/**
	 * A null contact means removal: REMOVED is fired and the previous contact is kept.
	 */
	public void setContact(Contact other) {
		if (other == null) {
			markRemoved();
			return;
		}
		Contact o = contact;
		contact = other;
		// Records are built only when the new contact differs: items only in the old one become
		// REMOVED records carrying their old qualifier, value and description, items only in the
		// new one become ADDED, and all are published in one batch.
		if (!contact.equals(o)) {
			ContactItemDiff diff = new ContactItemDiff(
					o == null ? Collections.EMPTY_LIST : o.getItems(),
					other.getItems());
			Collection records = new ArrayList();
			Collection<IContactDetailItem> onlyInPrevious = diff
					.getOnlyExisting();
			for (Iterator i = onlyInPrevious.iterator(); i.hasNext();) {
				IContactDetailItem item = (IContactDetailItem) i.next();
				records.add(new ContactDetailRecord(item,
						ChangeType.REMOVED, item.getQualifier(), item
								.getData(), item.getDescription()));
			}
			Collection<IContactDetailItem> onlyInNew = diff
					.getOnlyIncoming();
			for (Iterator i = onlyInNew.iterator(); i.hasNext();) {
				records.add(new ContactDetailRecord(
						(IContactDetailItem) i.next(),
						ChangeType.ADDED));
			}
			publish(records);
		}
	}

	/**
	 * False once the contact is dropped or after markRemoved.
	 */
	public boolean exists() {
		if (contact == null) {
			return false;
		} else {
			return !myIsBeingRemoved;
		}
	}

	/**
	 * True from markRemoved until setDeleted drops the contact.
	 */
	public boolean isMarkedForRemoval() {
		return myIsBeingRemoved;
	}

	/**
	 * Drops the wrapped contact.
	 */
	public void setDeleted() {
		// exists() stays false afterwards because the contact is gone, even though the removal
		// flag is cleared.
		contact = null;
		myIsBeingRemoved = false;
	}

	public String getPersonalIdentifier() {
		if (contact == null) {
			return null;
		}
		return contact.getPersonalIdentifier();
	}
	
	/**
	 * Returns the ID number of the wrapped Contact or -1 if there is no
	 * contact wrapped.
	 */
	public int getId() {
		// Returns -1 when no contact is wrapped.
		if (contact == null) {
			return -1;
		}
		return contact.getId();
	}
	
	public void setPersonalIdentifier(String newPersonalIdentifier) {
		if (!exists()) {
			// the user is trying to perform and operation on a contact that
			// does not exists i.e has either been deleted or not listed in
			// this book.
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		} else {
			if (newPersonalIdentifier == null) {
				return;
			} else {
				// The same identifier is a no-op and fires no event; otherwise the old identifier
				// travels as the event data.
				if (newPersonalIdentifier.equals(getPersonalIdentifier())) {
					return;
				}
				String oldPI = contact.getPersonalIdentifier();
				contact.changePersonalIdentifier(newPersonalIdentifier);
				fireEventWithData(ChangeType.RENAMED, oldPI);
			}
		}		
	}

	public int getContactCount() {
		if (contact == null)
			return 0;
		else
			return contact.getContactCount();
	}

	public Collection getItems() {
		if (contact == null)
			return Collections.emptyList();
		return contact.getItems();
	}

	public Collection findItems(IContactField field,
			String qualifier) {
		if (contact == null)
			return Collections.emptyList();
		return contact.findItems(field, qualifier);
	}
	
	public IContactDetailItem getItemById(int itemId) {
		if (contact == null)
			return null;
		else
			return contact.getItemById(itemId);
	}

	public IContactDetailItem getItemByIdentity(String identity) {
		if (contact == null)
			return null;
		else
			return contact.getItemByIdentity(identity);
	}

	public IContactDetailItem findIdItemByOwner(String owner) {
		if (contact == null) {
			return null;
		} else {
			return contact.findIdItemByOwner(owner);
		}
	}

	public IContactDetailItem addItem(IContactField field,
			String qualifier, IContactItemValue data) {
		if (!exists()) {
			// the user is trying to perform and operation on a contact that
			// does not exist i.e. has either been deleted or not listed in
			// this book.
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return null;
		}
		// Null values, and values reporting isNull, are rejected before reaching the contact.
		if (data == null || data.isNull())
			return null;
		return contact.addItem(field, qualifier, data);
	}

	public IContactDetailItem addItem(IContactField field,
			String qualifier, IContactItemValue data, int ownedBy) {
		if (!exists()) {
			// the user is trying to perform and operation on a contact that
			// does not exists i.e has either been deleted or not listed in
			// this book.
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return null;
		}
		if (data == null || data.isNull())
			return null;
		return contact.addItem(field, qualifier, data, ownedBy);
	}

	public void onValueChanged(ContactDetailItemImpl item, IContactItemValue data) {
		// Item callbacks are dropped silently once the contact no longer exists.
		if (!exists())
			return;
		ContactDetailRecord record = new ContactDetailRecord(item, ChangeType.VALUE_CHANGED);
		record.setValue(data);
		notifyRecord(record);
	}

	public void onContactDeleted(ContactDetailItemImpl item) {
		if (!exists())
			return;
		notifyRecord(new ContactDetailRecord(item, ChangeType.ATTRIBUTE_CHANGED));
	}

	public void onContactAdded(ContactDetailItemImpl item) {
		if (!exists())
			return;
		notifyRecord(new ContactDetailRecord(item, ChangeType.ATTRIBUTE_CHANGED));
	}

	public void onFieldAdded(ContactDetailItemImpl item, String note) {
		if (!exists())
			return;
		ContactDetailRecord record = new ContactDetailRecord(item, ChangeType.DESCRIPTION_CHANGED);
		record.setNote(note);
		notifyRecord(record);
	}

	public void onFieldRemoved(ContactDetailItemImpl item, String identity) {
		if (!exists())
			return;
		ContactDetailRecord record = new ContactDetailRecord(item, ChangeType.QUALIFIER_CHANGED);
		record.setIdentity(identity);
		notifyRecord(record);
	}

	public void onDetailChanged(IContactDetailItem item, String ns,
			IContactItemValue data, String description) {
		if (!exists())
			return;
		contact.storeItem(item);
		notifyRecord(new ContactDetailRecord(item, ChangeType.REMOVED, ns, data,
				description));
	}

	public void onDetailRemoved(IContactDetailItem item) {
		if (!exists())
			return;
		notifyRecord(new ContactDetailRecord(item, ChangeType.ADDED));
	}

	/* -- NOTIFICATION -- */
	/**
	 * Reports a conflict found while comparing the items of the previous and
	 * the new wrapped contact.
	 */
	protected void flagConflict() {
		changed = true;
		fireEvent(ChangeType.CONFLICT);
	}

	protected void markRemoved() {
		myIsBeingRemoved = true;
		fireEvent(ChangeType.REMOVED);
	}

	protected void notifyCreated() {
		changed = true;
		fireEvent(ChangeType.ADDED);
	}

	/**
	 * An item of the contact changed: the contact is marked dirty, so the next flush stores it.
	 */
	protected void notifyRecord(ContactDetailView info) {
		setDirty(true);
		publish((Collection) Collections.singleton(info));
	}

	protected void publish(Collection records) {
		changed = true;
		dispatcher.recordChanges(this, ChangeType.ITEMS_CHANGED, records);
	}

	protected void fireEvent(ChangeType type) {
		fireEventWithData(type, null);
	}

	/**
	 * A change of the contact's own values (CHANGED, RENAMED) marks it dirty, so the next flush
	 * stores it.
	 */
	protected void fireEventWithData(ChangeType type, String msg) {
		if (type == ChangeType.CHANGED || type == ChangeType.RENAMED) {
			setDirty(true);
		}
		dispatcher.recordChange(this, type, msg);
	}

	/**
	 * True after any publish, creation notice, conflict or change marking the contact dirty since
	 * the last load(); markRemoved does not set it.
	 */
	public boolean isLoaded() {
		return changed;
	}

	public void load() {
		changed = false;
	}

	public boolean isDirty() {
		if (contact == null)
			return false;
		return contact.isDirty();
	}

	/**
	 * Does nothing when no contact is wrapped; otherwise the changed flag follows the dirty value.
	 */
	public void setDirty(boolean dirty) {
		if (contact != null) {
			contact.setDirty(dirty);
			changed = dirty;
		}
	}

	public String toString() {
		return getClass().getSimpleName() + "@" + getPersonalIdentifier();
	}
}
