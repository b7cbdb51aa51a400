/*
 * Fronts an AudienceImpl delegate and turns each edit into a notification. Whole-audience edits
 * call storage.fireChange with ADDED, CHANGED or REMOVED; single contact and identiset adds and
 * removes call storage.fireChanges with a one-item collection of typed changes; label edits call
 * storage.fireLabelChange first. The wrapper also listens to the contact query service and to
 * IdentisetStorage, dropping or re-sorting members when they report changes, and relays contact
 * events to listeners registered on itself. Removal takes two steps: setDelegate(null) marks the
 * wrapper as being removed and fires REMOVED while the delegate is still readable, then setDeleted
 * drops the delegate and unregisters both listeners.
 */
package com.selroria.core.audience.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.audience.ManagedAudience;
import com.selroria.core.audience.TypedChange;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.ContactGroup;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetHolder;
import com.selroria.core.identiset.IdentisetInfo;
import com.selroria.core.identiset.IdentisetListener;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AudienceWrapper is a thin wrapper object for AudienceImpl.
 * 
 * Changes are applied to the delegate and reported to the AudienceStorage,
 * which notifies the audience listeners. Contact listeners can be registered
 * at the wrapper itself.
 */
public class AudienceWrapper extends AbstractEventListenerRegistry implements ManagedAudience, ContactChangeListener,
        IdentisetListener {

    private static final Logger logger = Logger.getLogger(AudienceWrapper.class);

    /**
     * Null once setDeleted has run; every reader checks for that.
     */
    private AudienceImpl delegate;

    /**
     * True from notifyRemoved until setDeleted, which makes exists() false while the delegate is
     * still present.
     */
    private boolean myIsBeingRemoved;

    private final AudienceStorage storage;

    /**
     * Changing this flag fires no event.
     */
    private boolean dirty = false;

    /**
     * Stays null if the lookup in the constructor failed; setDeleted checks for that.
     */
    private IdentisetStorage identisetStorage;

    /**
     * Constructs a new AudienceWrapper around the given delegate.
     */
    public AudienceWrapper(AudienceStorage s, AudienceImpl initialDelegate, boolean notify) {
        delegate = initialDelegate;
        storage = s;
        // tell all listeners that this audience has been added
        if (notify) {
            // ADDED goes out before the registrations below, so storage listeners receive the
            // audience before it tracks contact or identiset changes.
            notifyAdded();
        }
        // register as contact listener
        try {
            // On StorageException the trace is printed and construction goes on, so some
            // registrations may be missing and identisetStorage may be unset.
            ContactHelper.getContactQuery().registerListener(this);
            identisetStorage = (IdentisetStorage) StorageLocator.getStorage("IdentisetStorage");
            identisetStorage.addIdentisetListener(this);
        } catch (StorageException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null delegate starts removal and keeps the old delegate readable. AudienceImpl does not
     * override equals, so CHANGED fires whenever a different instance is set and not when the same
     * one is passed again.
     */
    public void setDelegate(AudienceImpl delegate) {
        if (delegate == null) {
            notifyRemoved();
            return;
        }
        AudienceImpl old = getDelegate();
        this.delegate = delegate;
        if (!(delegate.equals(old))) {
            notifyChanged();
        }
    }

    public AudienceImpl getDelegate() {
        return delegate;
    }

    /**
     * Getters return defaults (null, 0, false or an empty list) only once the delegate is null,
     * not while removal is in progress; setters and contact queries check exists() instead.
     */
    public String getLabel() {
        if (delegate == null) {
            return null;
        }
        return delegate.getLabel();
    }

    public void setLabel(String newLabel) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Fired before the delegate stores the new label, so during this call getLabel still
        // returns the old one.
        storage.fireLabelChange(this, newLabel);
        delegate.setLabel(newLabel);
        notifyChanged();
    }

    public int getId() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getId();
    }

    public Collection getAllContacts() {
        if (delegate == null) {
            return Collections.EMPTY_LIST;
        }
        return delegate.getAllContacts();
    }

    public void addContact(Contact c) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.addContact(c);
        // The typed change is built from the argument and sent as a one-item collection.
        fireTypedChange(new ContactChangeImpl(c, ChangeType.ADDED));
    }

    public void removeContact(Contact c) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.removeContact(c);
        fireTypedChange(new ContactChangeImpl(c, ChangeType.REMOVED));
    }

    /**
     * The silent variants change the delegate without any storage notification, so listeners learn
     * of these changes only if the caller reports them.
     */
    public void addContactSilently(Contact c) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }

        delegate.addContact(c);
    }

    public void removeContactSilently(Contact c) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.removeContact(c);
    }

    public void setContacts(Collection newContacts) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // A bulk replace is reported as one CHANGED event, not as typed changes for each contact.
        delegate.setContacts(newContacts);
        notifyChanged();
    }

    public List getIdentisets() {
        if (delegate == null) {
            return Collections.EMPTY_LIST;
        }
        return delegate.getIdentisets();
    }

    public void addIdentiset(Identiset incomingIdentiset) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.addIdentiset(incomingIdentiset);
        fireTypedChange(new IdentisetChangeImpl(incomingIdentiset, ChangeType.ADDED));
    }

    public void removeIdentiset(Identiset oldIdentiset) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.removeIdentiset(oldIdentiset);
        fireTypedChange(new IdentisetChangeImpl(oldIdentiset, ChangeType.REMOVED));
    }

    public void removeIdentisetSilently(Identiset oldIdentiset) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.removeIdentiset(oldIdentiset);
    }

    public void setIdentisets(List newIdentisets) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setIdentisets(newIdentisets);
        notifyChanged();
    }

    /**
     * Checks if this audience did not get removed.
     */
    public boolean exists() {
        if (delegate == null) {
            return false;
        }

        // False from notifyRemoved until setDeleted, and after that through the null delegate.
        return !myIsBeingRemoved;
    }

    /**
     * Last step of removal: clearing the delegate keeps exists() false after the flag is reset,
     * and both listener registrations from the constructor are undone.
     */
    public void setDeleted() {
        delegate = null;
        myIsBeingRemoved = false;

        ContactHelper.getContactQuery().unregisterListener(this);
        if (identisetStorage != null) {
            identisetStorage.removeIdentisetListener(this);
        }
    }

    public boolean containsContact(Contact contact) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return false;
        }
        return delegate.containsContact(contact);
    }

    public boolean containsIdentiset(Identiset identiset) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return false;
        }
        return delegate.containsIdentiset(identiset);
    }

    private void notifyAdded() {
        fireEvent(ChangeType.ADDED);
    }

    private void notifyChanged() {
        fireEvent(ChangeType.CHANGED);
    }

    private void notifyRemoved() {
        // The flag is set before firing, so exists() is already false while REMOVED is being
        // delivered.
        myIsBeingRemoved = true;

        fireEvent(ChangeType.REMOVED);
    }

    private void fireEvent(ChangeType changeType) {

        storage.fireChange(this, changeType);

    }

    private void fireTypedChange(TypedChange change) {

        // storage.fireChanges takes a collection, so a single change is wrapped in a one-element
        // set.
        fireCollectionChange(Collections.singleton(change));
    }

    private void fireCollectionChange(Collection collectionOfTypedChanges) {

        storage.fireChanges(this, collectionOfTypedChanges);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getEntityName() {
        if (delegate == null) {
            return null;
        }
        return delegate.getEntityName();
    }

    public void setEntityName(String entityName) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setEntityName(entityName);
        notifyChanged();
    }

    public String getIdentityUri(boolean stripPrefix) {
        if (delegate == null) {
            return null;
        }
        return delegate.getIdentityUri(stripPrefix);
    }

    public int getContactDetailItemId() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getContactDetailItemId();
    }

    public void setContactDetailItemId(int contactDetailItemId) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setContactDetailItemId(contactDetailItemId);
        notifyChanged();
    }

    public String toString() {
        // Gives for example "AudienceWrapper@Friends", or "AudienceWrapper@null" after setDeleted.
        return getClass().getSimpleName() + "@" + getLabel();
    }

    public boolean isHidden() {
        if (delegate == null) {
            return false;
        }
        return delegate.isHidden();
    }

    public boolean isSearchable() {
        if (delegate == null) {
            return false;
        }
        return delegate.isSearchable();
    }

    public boolean isVisible() {
        if (delegate == null) {
            return false;
        }
        return delegate.isVisible();
    }

    public void setHidden(boolean b) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setHidden(b);
        notifyChanged();
    }

    public void setSearchable(boolean b) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setSearchable(b);
        notifyChanged();
    }

    public void setVisible(boolean b) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setVisible(b);
        notifyChanged();
    }

    public void setDescription(String s) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        delegate.setDescription(s);
        notifyChanged();
    }

    public String getDescription() {
        if (delegate == null) {
            return null;
        }
        return delegate.getDescription();
    }

    public Contact getContactEntity(int id) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
        return delegate.getContactEntity(id);
    }

    public IContactDetailItem getDetailItem(int id) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
        // Forwards to AudienceImpl, which throws UnsupportedOperationException, as it also does
        // for findContactsByName and searchContacts.
        return delegate.getDetailItem(id);
    }

    public Collection findContactsByName(String name) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
        return delegate.findContactsByName(name);
    }

    public int getContactCount() {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return 0;
        }
        return delegate.getContactCount();
    }

    public void registerListener(ContactChangeListener listener) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        // Listeners are kept in the registry inherited from AbstractEventListenerRegistry, not in
        // the delegate, which rejects registration.
        addListener(listener);
    }

    public void unregisterListener(ContactChangeListener listener) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return;
        }
        removeListener(listener);
    }

    public Collection searchContacts(String query, String fieldName, boolean fuzzySearch) {
        if (!exists()) {
            logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
            return null;
        }
        return delegate.searchContacts(query, fieldName, fuzzySearch);
    }

    /**
     * For each member, getDetailItem() equal to ChangeType.REMOVED removes the contact through
     * removeContact, which fires a REMOVED typed change; any other value only re-sorts the
     * delegate. Wrapper listeners are then given the whole event once per member.
     */
    public void contactChanged(ContactGroup event) {
        Collection items = event.getMembers();
        for (Iterator i = items.iterator(); i.hasNext();) {
            ContactDetailsSource ci = (ContactDetailsSource) i.next();
            if (ci.getDetailItem() == ChangeType.REMOVED) {
                removeContact((Contact) ci.getEntity());
            } else {
                delegate.notifyContactsChanged();
            }
            notifyListeners(new AudienceChangeNotifier(this, event));
        }
    }

    /**
     * Only identisets this audience holds by reference are handled: a REMOVED one is removed with
     * a typed change, and any other change re-sorts the list by label.
     */
    public void onIdentisetChanged(IdentisetInfo infos) {
        for (Iterator i = infos.getIdentityItems().iterator(); i.hasNext();) {
            IdentisetHolder ii = (IdentisetHolder) i.next();
            if (containsIdentiset(ii.getIdentiset())) {
                if (ii.getModel() == ChangeType.REMOVED) {
                    removeIdentiset(ii.getIdentiset());
                } else {
                    delegate.notifyIdentisetsChanged();
                }
            }
        }
    }

}
