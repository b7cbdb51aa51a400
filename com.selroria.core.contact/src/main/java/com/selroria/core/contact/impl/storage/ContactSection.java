package com.selroria.core.contact.impl.storage;

import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.impl.ContactWrapper;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.ContactRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
* A section of contact detail items belonging to one contact.
*/
public class ContactSection implements ContactDetailsSource {

     private final ContactWrapper owner;
    private final String identifier;
    private final ChangeType contactModel;
    /**
     * Stays null until the first addItems call. Guarded by this object's monitor.
     */
    private List items;

    public ContactSection(ContactWrapper owner, ChangeType contactModel, String identifier){
        this.owner=owner;
        this.contactModel=contactModel;
        this.identifier=identifier;
    }

    /**
     * Sections built this way have no identifier, so getDisplayName returns null.
     */
    public ContactSection(ContactWrapper owner, ChangeType contactModel){
        this.owner=owner;
        this.contactModel=contactModel;
        this.identifier=null;
    }

    /**
     * @return the identifier of this section, may be null
     */
    public String getDisplayName() {
        return identifier;
    }

    /**
     * Appends in the given order and keeps duplicates.
     */
    public synchronized void addItems(Collection items){
        if(this.items==null)
            this.items=new ArrayList();

        this.items.addAll(items);
    }

    /**
     * Retrieve the contact entity to which this source is related.
     * @return the contact entity model
     */
    public ContactRecord getEntity() {
        return owner;
    }

    /**
     * Retrieve the detail items within this source
     * @return the added items, or an empty list if none were added
     */
    public synchronized List getDetailItems() {

        // Returns the live list, not a copy, so later additions show through. With no items it
        // returns the shared immutable empty list.
        return this.items==null ?
                Collections.emptyList() : this.items;
    }

    public ContactWrapper getAccount() {
        return owner;
    }

    public ChangeType getDetailItem() {
      return contactModel;
    }

    /**
     * Unlike getDetailItems, this returns null when nothing has been added.
     */
    public synchronized Collection getRawItems(){
        return this.items;
    }
}
