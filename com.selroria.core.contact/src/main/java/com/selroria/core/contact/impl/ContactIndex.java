package com.selroria.core.contact.impl;

import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Our index on contact items
 */
class ContactIndex {

  private HashMap itemsByKey = new HashMap();
  private HashMap itemsById = new HashMap();
  private Collection allItems;
  /**
   * When false, allItems is rebuilt from itemsByKey on the next getAllItems.
   */
  private boolean allItemsValid;

  /**
   * Returns the cached list itself, not a copy.
   */
  public Collection getAllItems() {
    if (!allItemsValid) {
      rebuildAllItems();
    }
    return allItems;
  }

  /**
   * Returns null for an unknown key unless canCreate is set, which registers a new empty list
   * under that key.
   */
  public Collection getItems(final String contactFieldId,
      final String qualifier, final boolean canCreate) {
    Collection ret;
    final String key = getKey(contactFieldId, qualifier);
    ret = (Collection)itemsByKey.get(key);
    if (ret == null && canCreate) {
      ret = new ArrayList();
      itemsByKey.put(key, ret);
    }
    return ret;
  }

  /**
   * Retrieve a contact item by id.
   * 
   * @param id
   *          the domain object id corresponding to the item.
   * @return the contact item.
   */
  public IContactDetailItem findById(final int id) {
    return (IContactDetailItem)itemsById.get(id);
  }

  /**
   * If we already have an item with this id, it is not added. This method
   * refuses to maintain more than one contact item with same id.
   * 
   * @param item
   *          the item to be added
   * @param contactFieldId
   *          the contactField id of the item
   * @param qualifier
   *          the qualifier applied to the item.
   * @return <code>true</code> if the item was added,
   *         <code>false</code> if it was not.
   */
  public boolean addItem(final IContactDetailItem item,
      final String contactFieldId, final String qualifier) {
    final int id = item.getId();
    // Negative ids are never indexed, and a second item with an id already present is refused.
    if (id < 0 || itemsById.containsKey(id)) {
      return false;
    }
    final Collection collection = getItems(contactFieldId, qualifier, true);
    collection.add(item);
    itemsById.put(id, item);
    // Appended only while the cache is valid; otherwise the next rebuild picks the item up.
    if (allItemsValid) {
      allItems.add(item);
    }
    return true;
  }

  public void removeItem(final IContactDetailItem item) {
    final int id = item.getId();
    if (id >= 0) {
      // The id mapping is dropped only when the indexed item equals this one, so removing a
      // different item that has the same id keeps the mapping.
      final IContactDetailItem indexedItem = findById(id);
      // only remove this item if it is the same item!
      if (item.equals(indexedItem)) {
        itemsById.remove(id);
      }
    }
    final IContactField contactField = item.getContactField();
    // Without a contact field the item's key cannot be built, so the key lists and the cache are
    // left as they are.
    if (contactField == null) {
      return;
    }
    final String contactFieldId = contactField.getIdentifier();
    getItems(contactFieldId, item.getQualifier(), true).remove(item);
    // Invalidates instead of removing from allItems; the next getAllItems rebuilds it.
    allItemsValid = false;
  }

  private void rebuildAllItems() {
    allItems = new ArrayList();
    for (Iterator i = itemsByKey.values().iterator(); i.hasNext();) {
      final Collection c = (Collection)i.next();
      allItems.addAll(c);
    }
    allItemsValid = true;
  }

  /**
   * Does this index have the same item mappings as another index?
   * 
   * @param compard
   *          the other index.
   * @return <code>true</code> if it does,
   *         <code>false</code> if it does not.
   */
  public boolean isSameIndexAs(final ContactIndex compard) {
    if (this == compard) {
      // same references.
      return true;
    }
    // Compares the key-to-list mappings only; itemsById is not compared.
    return itemsByKey.equals(compard.itemsByKey);
  }

  private String getKey(final String contactFieldId, final String qualifier) {
    // A null or empty qualifier maps to the bare field id. Example: ("phone", "home") gives
    // "phone::home", ("phone", "") gives "phone".
    if (qualifier != null && qualifier.length() > 0) {
      return String.valueOf(contactFieldId) + "::" + String.valueOf(qualifier);
    }
    return contactFieldId;
  }
}
