package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.category.Category;

import java.util.Comparator;

/** Facilitates ordering of categories by their sort order. */
class CategorySortOrderComparator implements Comparator {
  
  // --------------------------------------------------------------------------
  /** The contact field sorter parent for this category sorter. */
  final CategorySorter registry;
 
  // --------------------------------------------------------------------------
  /** Constructs a comparator for the given sorter.
   * 
   * @see Category
   * @see CategorySorter
   */
  CategorySortOrderComparator ( CategorySorter registry ) {
    this.registry = registry;
  }

  /** Compares two categories by sort order, null safe.
   * 
   * @param o1 A <code>Category</code>.
   * @param o2 Another <code>Category</code>.
   * @return An integer indicating the first sorts as less than a second, 
   *          or greater. A null sorts as being before any non-null category.
   * @see Category
   */
  public int compareSortOrders ( Category o1, Category o2 ) {
    // Nulls sort first. Two non-null categories compare by their integral sort order, lower first.
    if ( o1 == null ) {
      if ( o2 == null )
        return 0;
      else
        return -1;
    } else {
      if ( o2 == null )
        return 1;
      else
        return o1.compareSortOrder ( o2 );
    }
  }

  /** Compares two categories by sort order. */
  public int compare ( Object o, Object c ) {
    // Both arguments must be Category or null. Anything else throws ClassCastException.
    return compareSortOrders ( (Category)o, (Category)c );
  }

 }
