/*
 * Keeps one persona card in memory: a label, an ordered list of Integer group ids, a database id,
 * a contact id read through getFlags, image bytes, a colour value read through getCount, and a
 * dirty flag. Group ids are added one at a time, replaced as a whole, or removed by a string id
 * that is parsed first. Equality and hashing look only at the label and the group list.
 */
package com.selroria.core.contact.personacard.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.impl.NullSafeObjects;
import com.selroria.core.contact.personacard.IPersonaCard;

import java.util.ArrayList;
import java.util.Collection;

public class PersonaCardImpl implements IPersonaCard {
	
	private static final long serialVersionUID = 7595135279574814012L;
	private String myLabel;
	private ArrayList myContactItems = new ArrayList();
	/**
	 * Stays -1 until setId is called, which LoadPersonaTask does with the row's id.
	 */
	private int id = -1;
	private boolean isDirty;
	private int contactId;
	private byte[] imageData;
	private int rgbHashCode;
	
	
	public PersonaCardImpl() {
		this(-1, null);
	}

	public PersonaCardImpl(final int contactId, final String label) {
		// The constructor's contactId goes into that field, which getFlags returns, not into id.
		this.contactId = contactId;
		this.myLabel = label;
	}

	public void assignLabel(final String label) {
		this.myLabel = label;
	}

	public String getLabel() {
		return this.myLabel;
	}

	public void setLabel(final String label) {
		this.assignLabel(label);
	}

	public Collection getGroups() {
		return this.myContactItems;
	}

	/**
	 * Null is ignored and duplicates are kept: adding 5 twice stores two entries, and one
	 * setDescription("5") then removes only the first.
	 */
	public void setParentId(final Integer groupId) {
		if (groupId == null) {
			return;
		}
		this.myContactItems.add(groupId);
	}
	
	public void setDescription(final String groupId) {
		if (StringUtil.isNull(groupId)) 
			return;
		
		// the items are stored as Integer values
		try {
			// Integer.valueOf yields an Integer, so remove(Object) runs and deletes by value
			// instead of remove(int) deleting by index.
			this.myContactItems.remove(Integer.valueOf(groupId));
		} catch (NumberFormatException e) {
			return;
		}
	}


	public void setGroups(final Collection items) {
		this.myContactItems = new ArrayList(items);
	}

	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof PersonaCardImpl) {
			final PersonaCardImpl card = (PersonaCardImpl)o;
			// Id, flags, image and count are not compared, and lists compare in order, so groups
			// [1, 2] and [2, 1] make two cards unequal.
			if (!NullSafeObjects.equals(this.myLabel, card.myLabel)) {
				return false;
			}
			if (!this.myContactItems.equals(card.myContactItems)) {
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean containsLabel(final String groupId) {
		// A groupId that is not a number throws NumberFormatException. The parsed int is boxed
		// before the lookup.
		return this.myContactItems.contains(Integer.parseInt(groupId));
	}

	public int hashCode() {
		// Example: a null label with no groups gives 0 + 1 * 17 = 17, since an empty list hashes
		// to 1.
		final int n = ((this.myLabel == null) ? 0 : this.myLabel.hashCode()) + ((this.myContactItems == null) ? 0 : (this.myContactItems.hashCode() * 17));
		return (n == 0) ? super.hashCode() : n;
	}

	public int getId() {
		return this.id;
	}

	public void setId(final int id) {
		this.id = id;
	}
	
	public String toString() {
		return this.getClass().getSimpleName() + "@" + this.id + ":" + this.getLabel();
	}

	public boolean isDirty() {
		return this.isDirty;
	}

	public void setDirty(final boolean isDirty) {
		this.isDirty = isDirty;
	}

	public int getFlags() {
		return this.contactId;
	}

	public void setFlags(final int contactId) {
		this.contactId = contactId;
	}

	public byte[] getImageData() {
		return this.imageData;
	}

	public void setImageData(final byte[] imageData) {
		this.imageData = imageData;
	}

	public int getCount() {
		return this.rgbHashCode;
	}

	public void setCount(final int rgbHashCode) {
		this.rgbHashCode = rgbHashCode;
	}

	public boolean isDeleted() {
		return false;
	}
}
