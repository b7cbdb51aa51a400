package com.selroria.core.contact.personacard.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.personacard.PersonaCardStorage;
import com.selroria.core.model.ChangeType;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Wraps a PersonaCardImpl, and a null delegate means deleted. Change notices go to the registry
 * through bindCard.
 */
public class PersonaCardProxy 
implements PersonaCardInternal {

	private static final long serialVersionUID = -4341594444299031320L;
	private static final Logger logger = Logger.getLogger(PersonaCardProxy.class);
	
	private PersonaCardImpl myDelegate;
	private boolean myIsBeingRemoved;
	private final PersonaCardStorage myStorage;
	
	
	/**
	 * With isBeingAdded, ADDED is fired from inside the constructor, so the registry receives
	 * this proxy during construction.
	 */
	public PersonaCardProxy(PersonaCardStorage mystorage, PersonaCardImpl delegate, boolean isBeingAdded) {
		this.myDelegate = delegate;
		this.myStorage = mystorage;
		if (isBeingAdded == true)
			notifyCreated();
	}
	
	
	/**
	 * A null delegate fires REMOVED and keeps the old delegate until setDeleted. Otherwise CHANGED
	 * fires only if the new delegate differs.
	 */
	public void replaceDelegate(PersonaCardImpl delegate) {
		if(null == delegate) {
			notifyDeleted();
		} else {
			PersonaCardImpl oldDelegate = this.myDelegate;
			this.myDelegate = delegate;
			// equals compares label and groups only. A change in flags, count or image alone fires
			// nothing.
			if(!this.myDelegate.equals(oldDelegate)) {
				notifyUpdated();
			}
		}
	}
	
	public PersonaCardImpl getDelegate() {
		return this.myDelegate;
	}


	public void setParentId(Integer groupId) {
		if (myDelegate == null)
			return;
		
		this.myDelegate.setParentId(groupId);
		
	}

	public boolean containsLabel(String groupId) {
		return this.myDelegate == null ? false : this.myDelegate.containsLabel(groupId);
	}


	public Collection getGroups() {
		// Returns the delegate's own list, so changes to it alter the card without firing CHANGED.
		return this.myDelegate == null ? null : this.myDelegate.getGroups();
	}


	public int getId() {
		return this.myDelegate == null ? -1 : this.myDelegate.getId();
	}

	public void setId(int id) {
		if (this.myDelegate != null)
			this.myDelegate.setId(id);
	}

	
	public int getFlags() {
		return this.myDelegate == null ? -1 : this.myDelegate.getFlags();
	}

	
	public void setFlags(int flags) {
		if (this.myDelegate != null)
			this.myDelegate.setFlags(flags);
	}

	
	public String getLabel() {
		return this.myDelegate == null ? null : this.myDelegate.getLabel();
	}


	public void setDescription(String groupId) {
		if (this.myDelegate != null)
			this.myDelegate.setDescription(groupId);
	}


	public void setGroups(final Collection items) {
		if (this.myDelegate != null)
			myDelegate.setGroups(items);
		
	}
	
	
	/**
	 * Unlike the other setters, this one refuses and logs while removal is pending, and it fires
	 * CHANGED.
	 */
	public void setLabel(final String label) {
		if (!this.exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setLabel(label);
		notifyUpdated();
	}
	
	public int getCount() {
		return this.myDelegate == null ? -1 : this.myDelegate.getCount();
	}

	public void setCount(int count) {
		if (this.myDelegate != null)
			this.myDelegate.setCount(count);
	}

	
	public byte[] getImageData() {
		return this.myDelegate == null ? null : this.myDelegate.getImageData();
	}

	
	public void setImageData(byte[] imageData) {
		if (this.myDelegate != null)
			this.myDelegate.setImageData(imageData);
	}

	

	/**
	 * False after setDeleted, and also between REMOVED being fired and setDeleted.
	 */
	public boolean exists() {
		if(null == this.myDelegate) {
			return false;
		}
		
		return !this.myIsBeingRemoved;
	}
	
	/**
	 * Clears the pending flag. From here isDeleted is true.
	 */
	public void setDeleted() {
		this.myDelegate = null;
		this.myIsBeingRemoved = false;
	}

	
	public boolean isDeleted() {
		if (this.myDelegate == null)
			return true;
		
		return false;
	}
	
	private void notifyCreated() {
		fire(ChangeType.ADDED);
	}
	
	private void notifyUpdated() {
		fire(ChangeType.CHANGED);
	}
	
	private void notifyDeleted() {
		// Set before firing, so listeners already see exists() as false.
		this.myIsBeingRemoved = true;
		fire(ChangeType.REMOVED);
	}
	
	private void fire(ChangeType type) {
		myStorage.bindCard(this, type);
	}
	
	public boolean isDirty() {
		// Logs and reports not dirty for a card that does not exist.
		if(!exists()) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return false;
		}
		else
			return this.myDelegate.isDirty();
	}

	public void setDirty(boolean dirty) {
			if (this.myDelegate != null)
				this.myDelegate.setDirty(dirty);
	}
}
