package com.selroria.core.contact.impl;

import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Given two collections of contact item models, for each distinct contactField,
 * this tells you <code>(a)</code> which items in the existing are not in the
 * incoming and <code>(b)</code> which items in the incoming are not in the
 * existing.
 */
class ContactItemDiff {

  private HashMap existingByField;
  private HashMap incomingByField;

  private Collection onlyExisting;
  private Collection onlyIncoming;

  public ContactItemDiff(final Collection existing, final Collection incoming) {
    super();
    // Items whose contact field is null are dropped while grouping, so they never appear in either
    // result.
    existingByField = groupByField(existing);
    incomingByField = groupByField(incoming);
    onlyExisting = new ArrayList();
    onlyIncoming = new ArrayList();
    // The diff is computed once, here; the getters only return the stored results.
    computeDiffs();
  }

  private HashMap groupByField(final Collection items) {
    final HashMap ret = new HashMap();
    for (final Iterator iter = items.iterator(); iter.hasNext();) {
      final IContactDetailItem item = (IContactDetailItem)iter.next();
      final IContactField contactField = item.getContactField();
      if (contactField == null) {
        continue;
      }
      Collection col = (Collection)ret.get(contactField);
      if (col == null) {
        col = new ArrayList();
        ret.put(contactField, col);
      }
      col.add(item);
    }
    return ret;
  }

  /**
   * Only fields known to the FacetRegistry are compared; items grouped under any other field are
   * left out of both results.
   */
  private void computeDiffs() {
    final Collection allContactFields = FacetRegistry.getInstance()
        .getContactFields();
    for (final Iterator iter = allContactFields.iterator(); iter.hasNext();) {
      final IContactField contactField = (IContactField)iter.next();
      diffField(contactField);
    }
  }

  private void diffField(final IContactField contactField) {
    final Collection existingCol = (Collection)existingByField.get(contactField);
    final Collection incomingCol = (Collection)incomingByField
        .get(contactField);
    if (existingCol == null) {
      if (incomingCol == null) {
        // nothing.
        return;
      }
      // everything in incomingCol is an addition.
      onlyIncoming.addAll(incomingCol);
    } else if (incomingCol == null) {
      // everything in existing collection is a removal.
      onlyExisting.addAll(existingCol);
    } else {
      // both are non-null.
      diffCollections(existingCol, incomingCol);
    }
  }

  /**
   * Set semantics: duplicates within one side collapse, and membership uses the items' equals and
   * hashCode. Example: a = {x, y}, b = {y, z} gives onlyExisting x and onlyIncoming z.
   */
  private void diffCollections(final Collection a, final Collection b) {
    final HashSet sharedSet = new HashSet(a);
    sharedSet.retainAll(b);
    final HashSet onlyInA = new HashSet(a);
    final HashSet onlyInB = new HashSet(b);
    onlyInA.removeAll(sharedSet);
    onlyInB.removeAll(sharedSet);
    onlyExisting.addAll(onlyInA);
    onlyIncoming.addAll(onlyInB);
  }

  /**
   * Get all the items in the existing collection that do not appear in the
   * incoming.
   */
  public Collection getOnlyExisting() {
    // Returns the internal list, so changes made by the caller affect later calls.
    return onlyExisting;
  }

  /**
   * Get all the items in the incoming collection that do not appear in the
   * existing.
   */
  public Collection getOnlyIncoming() {
    return onlyIncoming;
  }
}
