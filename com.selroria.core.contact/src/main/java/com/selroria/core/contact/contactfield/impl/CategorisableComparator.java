package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.model.ICategorisable;

import java.util.Comparator;

/** Facilitates ordering of categorisable objects by category according to sorting rules in the
 * contact field sorter. */
class CategorisableComparator implements Comparator {
  
  // --------------------------------------------------------------------------
  /** The contact field sorter parent for this category sorter. */
  final CategorySorter registry;
 
  // --------------------------------------------------------------------------
  /** The category registry. */
  private final CategoryRegistry categoryRegistry;
  
  // --------------------------------------------------------------------------
  /** Constructs a comparator from a sorter and a category registry.
   * 
   * @see Category
   * @see CategorySorter
   */
  CategorisableComparator ( CategorySorter registry, CategoryRegistry categoryRegistry ) {
    this.registry = registry;
    this.categoryRegistry = categoryRegistry;
  }

  /** Compares two categorisable objects by their categories.
   * 
   * @param o1 An <code>ICategorisable</code>.
   * @param o2 Another <code>ICategorisable</code>.
   * @return An integer indicating the first sorts as less than a second, 
   *          or greater. A null category sorts as being before any non-null category.
   * @see ICategorisable
   * @see Category
   */
  public int compareCategorisables ( ICategorisable o1, ICategorisable o2 ) {
    // Categories are looked up again on every comparison. An id with no registered category yields
    // null, which is passed on to the category comparator.
    Category categoryO1 = categoryRegistry.getCategory ( o1.getCategoryId() );
    Category categoryO2 = categoryRegistry.getCategory ( o2.getCategoryId() );
    // The ordering comes from the sorter's categoryIdComparator, so categorisables order exactly
    // as their categories do.
    return registry.categoryIdComparator.compare ( categoryO1, categoryO2 ); 
  }

  /** Compares two categorisable objects. */
  public int compare ( Object o, Object c ) {
    // Both arguments must be ICategorisable. Anything else throws ClassCastException.
    return compareCategorisables ( (ICategorisable)o, (ICategorisable)c );
  }

 }
