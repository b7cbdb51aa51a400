/*
 * Wraps a DefaultGroup so the group keeps one identity while its content object is replaced, and
 * turns each change into a call on GroupStorage. Group-level ADDED, CHANGED and REMOVED go through
 * notifyChange, label changes through notifyLabelChange, and single contact changes through
 * notifyContactsChange. Most operations first check exists(), logging an error and returning null,
 * 0, false or nothing when the group is gone or being removed. The handle also listens to the
 * contact query service and forwards its events to listeners registered on the handle itself.
 */
package com.selroria.core.contact.a.a;

import com.selroria.common.storage.StorageException;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.ContactGroup;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.a.ContactChange;
import com.selroria.core.contact.a.GroupStorage;
import com.selroria.core.contact.a.ManagedGroup;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Maintains a group's identity while allowing for changes to its contents.
 */
public class GroupHandle extends AbstractEventListenerRegistry implements
    ManagedGroup, ContactChangeListener
{

    private static final Logger logger = Logger.getLogger(GroupHandle.class);

    /**
     * Becomes null after setDeleted. The null-checking getters then return null, 0 or an empty
     * list.
     */
    private DefaultGroup group;

    /**
     * Set by notifyRemoved. It makes exists() false while the group object is still held.
     */
    private boolean myIsBeingRemoved;

    /**
     * Receives every notification this handle sends. Assigned once in the constructor.
     */
    private final GroupStorage storage;

    /**
     * Kept only here, since DefaultGroup's own dirty flag is always false.
     */
    private boolean dirty = false;

    public GroupHandle(GroupStorage storage, DefaultGroup group, boolean isNew)
    {
        super();
        this.group = group;
        this.storage = storage;
        // storage must be assigned before this call, because notifyAdded reaches
        // storage.notifyChange. When isNew is set, storage receives ADDED for this handle before the
        // handle registers as a contact listener.
        if (isNew)
        {
            notifyAdded();
        }
        try {
			// The handle stays subscribed to contact changes until setDeleted unsubscribes it.
			ContactHelper.getContactQuery().registerListener(this);
		} catch (StorageException e) {
			e.printStackTrace();
		}

    }

    public void setGroup(DefaultGroup group)
    {
        // A null group fires REMOVED and marks the handle as being removed, but keeps the previous
        // group object.
        if (group == null)
        {
            notifyRemoved();
            return;
        }
        DefaultGroup oldGroup=this.group;
        this.group = group;
        // DefaultGroup does not override equals, so CHANGED fires whenever a different instance is set,
        // even one with the same contents.
        if (!this.group.equals(oldGroup)) {
		    notifyModified();
		}
    }

    public DefaultGroup getGroup()
    {
        return group;
    }

    public String getLabel()
    {
        // getLabel, getId and getAllContacts check only for null, not exists(), so they still
        // answer while removal is being signalled.
        if (group == null)
        {
            return null;
        }
        return group.getLabel();
    }

    public void setLabel(String label)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Storage is told before the label is set, so it gets the new label while the group still
        // has the old one. A CHANGED event follows afterwards.
        storage.notifyLabelChange(this, label);
        group.setLabel(label);
        notifyModified();
    }

    public int getId()
    {
        if (group == null)
        {
            // Returns 0 here, unlike DefaultGroup's default of -1, when no group is held.
            return 0;
        }
        return group.getId();
    }

    public Collection getAllContacts()
    {
        if (group == null)
        {
            return Collections.EMPTY_LIST;
        }
        return group.getAllContacts();
    }

    public void addContact(Contact contact)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.group.addContact(contact);
		// The notification does not depend on whether DefaultGroup accepted the contact. A
		// duplicate or rejected contact still produces an ADDED change.
		notifyContactChange(new ContactChangeImpl(contact,ChangeType.ADDED));
    }

    public void removeContact(Contact contact)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.group.removeContact(contact);
 		notifyContactChange(new ContactChangeImpl(contact,ChangeType.REMOVED));
    }

    public void addContactSilently(Contact contact)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Same membership change as addContact, but storage is not notified.
        this.group.addContact(contact);
    }

    public void removeContactSilently(Contact contact)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Same membership change as removeContact, but storage is not notified.
        this.group.removeContact(contact);
    }

    public void setContacts(Collection contacts)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        this.group.setContacts(contacts);
        // Replacing all contacts fires a single CHANGED for the group and no per-contact changes.
        notifyModified();
    }

    public boolean exists()
    {
        if (group == null)
        {
            return false;
        }
        // True only while a group is held and no removal has been signalled.
        return !myIsBeingRemoved;
    }

    public void setDeleted()
    {
        // Dropping the group makes exists() false for all later calls. The handle then
        // unsubscribes from contact events.
        group = null;
        myIsBeingRemoved = false;
		ContactHelper.getContactQuery().unregisterListener(this);
    }

    public boolean containsContact(Contact contact)
    {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return false;
        }
        return this.group.containsContact(contact);
    }

    private void notifyAdded()
    {
        fireChange(ChangeType.ADDED);
    }

    private void notifyModified()
    {
        fireChange(ChangeType.CHANGED);
    }

    private void notifyRemoved()
    {
        // The flag is set before firing, so storage listeners already see exists() as false.
        myIsBeingRemoved=true;
        fireChange(ChangeType.REMOVED);
    }

    private void fireChange(ChangeType action)
    {
        // All group-level events go through storage and carry this handle, not the DefaultGroup,
        // so listeners see a stable identity even when setGroup swaps the content.
        storage.notifyChange(this, action);
    }


    private void notifyContactChange(ContactChange change)
    {
        // A single contact change is wrapped in a one-element collection so it uses the same batch
        // path as multi-contact notifications.
        fireChanges(Collections.singleton(change));
    }


    private void fireChanges(Collection changes)
    {
        storage.notifyContactsChange(this, changes);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String toString() {

        StringBuffer result = new StringBuffer();
        // Shows only the label. A deleted handle prints null.
        result.append( getClass().getSimpleName() ).append( "@" ).append( this.getLabel() );
        return result.toString();
    }

	public Contact getContactEntity(int contactId) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
		return group.getContactEntity(contactId);
	}

	public IContactDetailItem getDetailItem(int itemId) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
		// DefaultGroup answers this, findContactsByName and searchContacts by throwing
		// UnsupportedOperationException.
		return group.getDetailItem(itemId);
	}

	public Collection findContactsByName(String name) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
		return group.findContactsByName(name);
	}

	public int getContactCount() {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return 0;
        }
		// Returns 0 when the group does not exist, the same as for an empty group.
		return group.getContactCount();
	}

    public void registerListener(final ContactChangeListener listener) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Listeners are stored in the inherited registry and reached through notifyListeners in
        // contactChanged.
        addListener(listener);
    }

    public void unregisterListener(final ContactChangeListener listener) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        removeListener(listener);
    }

    public Collection searchContacts(String searchString, String qualifier,
            boolean exactMatch) {
        if (!exists())
        {
            logger.error(MessageBundle
                    .getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
		return group.searchContacts(searchString, qualifier, exactMatch);
	}

	/**
	 * The parameter event is the batch of contact changes.
	 */
	public void contactChanged(ContactGroup event) {
        // Each member of the event is treated as a ContactDetailsSource. Its detail item is
        // compared against ChangeType.REMOVED.
        for (final Iterator i = event.getMembers().iterator(); i.hasNext();)
        {
            final ContactDetailsSource ds = (ContactDetailsSource) i
                    .next();
            // Removal goes through removeContact, so storage also receives a REMOVED contact change for
            // the member.
            if (ds.getDetailItem()==ChangeType.REMOVED) {
				removeContact((Contact) ds.getEntity());
            } else {
                // Any other change may affect the sort order, so resort
            	group.resort();
            }

            // Sits inside the loop, so registered listeners receive a ChangeNotifier carrying the
            // whole event once for each member.
            notifyListeners(new ChangeNotifier(this, event));
        }

	}

}
