package com.selroria.core.identiset.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.ContactDetailComparator;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.impl.NullSafeObjects;
import com.selroria.core.identiset.AttributeMap;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.IContactDetailItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default implementation of the identiset interface.
 */
public class IdentisetImpl implements Identiset {
    
    /**
     * User-visible identiset label.
     */
    private String myLabel;
    
    /**
     * The detail items that comprise this identiset.
     */
    private LinkedHashMap items = new LinkedHashMap();
    
    /**
     * Unique identifier for use with persistence. 
     */
    private int id = -1;
    
    /**
     * Attribute collection in XML format.
     */
    private String attributesXml;

    /**
     * Directly set the identiset's label.
     */
    public void setLabelValue(String label) {
        myLabel = label;
    }

    public String getLabel() {
        return myLabel;
    }

    public void setLabel(String label) {
        setLabelValue(label);
    }

    /**
     * Returns a new sorted list on each call; changing it does not change this identiset.
     */
    public Collection getItems() {
        ArrayList result = new ArrayList(items.values());
        Collections.sort(result, new ContactDetailComparator());
        return result;
    }

    public void addItem(IContactDetailItem item) {
        if (item == null) {
            return;
        }
        if (!canAddItem(item)) {
            return;
        }
        // Items are keyed by their id, boxed to Integer; canAddItem decides what is silently
        // dropped.
        items.put(item.getId(), item);
    }

    public void removeItem(IContactDetailItem item) {
        if (item == null) {
            return;
        }
        items.remove(item.getId());
    }

    /**
     * Replaces the whole map. Entries rejected by canAddItem are dropped without notice; for
     * repeated ids the first one wins.
     */
    public void setItems(Collection items) {
        this.items = new LinkedHashMap();
        Iterator i = items.iterator();
        while (i.hasNext()) {
            IContactDetailItem nextItem = (IContactDetailItem) i.next();
            if (canAddItem(nextItem)) {
                this.items.put(nextItem.getId(), nextItem);
            }
        }
    }

    /**
     * Returns true if the specified item may be added to this item set.
     */
    private boolean canAddItem(IContactDetailItem nextItem) {
        // Rules: non-null, persisted (id zero or above), id not yet present, and owned by the self
        // contact, compared by reference.
        if (nextItem == null) {
            return false;
        }
        if (nextItem.getId() < 0) {
            // Only accept persistent items
            return false;
        }
        if (this.items.containsKey(nextItem.getId())) {
            // Only non-duplicates
            return false;
        }
        if (nextItem.getContact() != ContactHelper.getSelfContact()) {
            // Only self detail items permitted
            return false;
        }
        return true;
    }

    /**
     * Returns the attribute collection for this identiset.
     * This operation instantiates the collection if necessary.
     */
    public IdentisetAttributes getAttributes() {
        // Parses a fresh copy on every call, so changes to the returned map take effect only once
        // passed back to setAttributes.
        IdentisetAttributes attributes = null;
        if (StringUtil.isNull(attributesXml)) {
            attributes = new IdentisetAttributes();
        } else {
            attributes = IdentisetAttributes.parse(attributesXml);
        }
        return attributes;
    }

    /**
     * Sets the persistent XML representation of the attributes associated
     * with this identiset. 
     */
    public void setAttributes(AttributeMap attr) {
        // A null map is ignored, so the stored attributes cannot be cleared this way.
        if (attr != null) {
            this.attributesXml = attr.toXml();
        }
    }
    
    /**
     * Equality uses the label and items only; id and attributes are not compared.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        
        if (other instanceof IdentisetImpl) {
            IdentisetImpl otherSet = (IdentisetImpl) other;

            if (!NullSafeObjects.equals(myLabel, otherSet.myLabel)) {
                return false;
            }
            if (!items.equals(otherSet.items)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches by identity URI without prefix, not by id, so a different item with the same value
     * counts as contained.
     */
    public boolean containsItem(IContactDetailItem item) {
        boolean result = false; 
        Iterator i = items.values().iterator();
        while (i.hasNext()) {
            IContactDetailItem next = (IContactDetailItem) i.next();
            if (next.getIdentityURIWithoutPrefix().equals(item.getIdentityURIWithoutPrefix())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int hashCode() {
        int result = (myLabel == null ? 0 : myLabel.hashCode()) +
        (items == null ? 0 : items.hashCode()) * 17;
        return result;
    }

    /**
     * Iterates over all items in the collection and checks
     * whether they are still attached to this contact.
     * If not, then the corresponding item is removed
     * from the items list.
     * This operation is currently handled by regenerating
     * the items collection.
     * @param selfContact
     * @return <code>true</code> if the collection has changed, <code>false</code> otherwise.
     */
    public boolean refreshItems(SelfContact selfContact) {
        // Rebuilds the map from the self contact's current primary detail items by id. Returns
        // true only when an id is gone; a replaced object under the same id does not count as a
        // change.
        boolean result = false;
        LinkedHashMap newItems = new LinkedHashMap();
        for (Iterator i = items.entrySet().iterator(); i.hasNext();) {
            Map.Entry nextItem = (Map.Entry) i.next();
            int nextId = ((Integer) nextItem.getKey()).intValue();
            IContactDetailItem item = selfContact.getItemById(nextId);
            if (item != null) {
                newItems.put(nextId, item);
            } else {
                result = true;
            }
        }
        this.items = newItems;
        return result;
    }

    /**
     * -1 until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String toString() {
        return getClass().getSimpleName() + "@" + id + ":" + getLabel();
    }
}
