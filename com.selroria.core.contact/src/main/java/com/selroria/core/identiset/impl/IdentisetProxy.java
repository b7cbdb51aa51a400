package com.selroria.core.identiset.impl;

import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.ContactGroup;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.AttributeMap;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.identiset.MutableIdentiset;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactDetailItem;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Provides a stable reference to an identity set, even if the identity set is
 * replaced by a new instance.
 * 
 */
public class IdentisetProxy implements ContactChangeListener, MutableIdentiset {

	private static final Logger logger = Logger.getLogger(IdentisetProxy.class);

	private IdentisetImpl identiset;

	private final IdentisetStorage manager;

	private boolean myIsBeingRemoved;

	/**
	 * 
	 * @param manager - the manager instance to be notified of changes.
	 * @param identiset - the identiset that this proxy represents.
	 * @param isAdded - true if the change represents an addition of the
	 *            identity set.
	 */
	public IdentisetProxy(IdentisetStorage manager, IdentisetImpl identiset, boolean isAdded) {

		this.identiset = identiset;
		this.manager = manager;

		// Only an addition fires ADDED; a proxy built for an already known set stays silent.
		if (isAdded) {
			notifyAdded();
		}

		// Registers for contact changes so item refreshes reach this proxy; setDeleted is the only
		// place here that unregisters.
		ContactHelper.getContactReader().addContactChangeListener(this);

	}

	public void setIdentiset(IdentisetImpl value) {

		// A null replacement means removal: REMOVED is fired but the previous instance is kept, so
		// getters still answer while exists() turns false through the removal flag.
		if (value == null) {
			notifyRemoved();
			return;
		}

		IdentisetImpl old = identiset;
		identiset = value;
		// Only an unequal replacement fires CHANGED. After setDeleted, old is null, equals(null)
		// is false, and the event fires.
		if (!identiset.equals(old)) {
			notifyChanged(true);
		}
	}

	public IdentisetImpl getIdentiset() {
		return identiset;
	}

	/**
	 * Returns the attributes of this identity set, or <code>null</code> if
	 * there is no identity set.
	 * 
	 */
	public IdentisetAttributes getAttributes() {
		if (identiset == null) {
			return null;
		}
		return identiset.getAttributes();
	}

	public void setAttributes(AttributeMap attributeMap) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}

		identiset.setAttributes(attributeMap);
		notifyChanged(true);
	}

	public String getLabel() {
		if (identiset == null) {
			return null;
		}
		return identiset.getLabel();
	}

	public void setLabel(String label) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}

		// The manager receives this proxy while it still reports the old label.
		manager.addFacetItemQualified(this, label);
		identiset.setLabel(label);
		// A relabel is not reported as a contact change, unlike item and attribute edits.
		notifyChanged(false);
	}

	public int getId() {
		if (identiset == null) {
			// Returns 0 when there is no set.
			return 0;
		}
		return identiset.getId();
	}

	public Collection getItems() {
		if (identiset == null) {
			return Collections.EMPTY_LIST;
		}
		return identiset.getItems();
	}

	public void addItem(IContactDetailItem item) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}

		identiset.addItem(item);
		notifyChanged(true);
	}

	public void removeItem(IContactDetailItem item) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}

		identiset.removeItem(item);
		notifyChanged(true);
	}

	public void setItems(Collection items) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}

		identiset.setItems(items);
		notifyChanged(true);
	}

	/**
	 * The identity set is considered to exist if its property fields are
	 * currently set and if an identity set removed event has not been
	 * delivered.
	 * 
	 */
	public boolean exists() {
		if (identiset == null) {
			return false;
		}

		return !myIsBeingRemoved;
	}

	/**
	 * Clearing the set makes exists() false on its own, so the removal flag is reset and contact
	 * listening stops.
	 */
	public void setDeleted() {
		identiset = null;
		myIsBeingRemoved = false;
		ContactHelper.getContactReader().removeContactChangeListener(this);
	}

	public boolean containsItem(IContactDetailItem item) {
		if (!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return false;
		}

		return identiset.containsItem(item);
	}

	private void notifyAdded() {
		fireEvent(ChangeType.ADDED, true);
	}

	private void notifyChanged(boolean changeContact) {
		fireEvent(ChangeType.CHANGED, changeContact);
	}

	private void notifyRemoved() {
		// Set before firing so that REMOVED handlers already see exists() as false.
		myIsBeingRemoved = true;
		fireEvent(ChangeType.REMOVED, true);
	}

	private void fireEvent(ChangeType changeType, boolean changeContact) {
		manager.addFacetItemForContact(this, changeType, changeContact);
	}

	public void contactChanged(ContactGroup group) {
		// After setDeleted there is nothing to refresh.
		if (identiset == null) {
			return;
		}

		// assume that there is only one member in this group
		Collection members = group.getMembers();
		if (members.isEmpty()) {
			return;
		}

		// Only the first member is used; it must be a ContactDetailsSource whose entity is a
		// SelfContact, or the casts throw.
		ContactDetailsSource source = (ContactDetailsSource) members.iterator().next();
		if (identiset.refreshItems((SelfContact) source.getEntity())) {
			// Refreshed items fire CHANGED without being marked as a contact change.
			notifyChanged(false);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append("@").append(getLabel()).toString();
	}

}
