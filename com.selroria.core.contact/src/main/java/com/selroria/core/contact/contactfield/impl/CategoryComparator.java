package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.category.Category;

import java.util.Comparator;

/** Facilitates ordering of categories according to sorting rules in the
 * contact field sorter. */
class CategoryComparator implements Comparator {
  
  // --------------------------------------------------------------------------
  /** The contact field sorter parent for this category sorter. */
  final CategorySorter registry;
 
  // --------------------------------------------------------------------------
  /** Constructs a comparator delegating to the given sorter.
   * 
   * @see Category
   * @see CategorySorter
   */
  CategoryComparator ( CategorySorter registry ) {
    this.registry = registry;
  }

  /** Compares two categories, null safe.
   * 
   * @param c1 A <code>Category</code>.
   * @param c2 Another <code>Category</code>.
   * @return An integer indicating the first sorts as less than a second, 
   *          or greater. A null sorts as being before any non-null category.
   * @see Category
   */
  public int compareCategories ( Category c1, Category c2 ) {
    // Nulls sort first. Two non-null categories are ordered by the owning sorter's rules, not by
    // sort order alone.
    if ( c1 == null ) {
      if ( c2 == null )
        return 0;
      else
        return -1;
    } else {
      if ( c2 == null )
        return 1;
      else
        return registry.compareCategories ( c1, c2 );
    }
  }

  /** Compares two categories. */
  public int compare ( Object o, Object c ) {
    // Both arguments must be Category or null. Anything else throws ClassCastException.
    return compareCategories ( (Category)o, (Category)c );
  }

 }
