package com.selroria.core.contact.harvest.impl;

import com.selroria.core.listing.ListingLookup;

import java.util.Comparator;

/**
 * Orders <code>ListingLookup</code>s by descending confidence, the best first.
 *
 */
class ListingEntryComparator implements Comparator {
  
  final ListingHarvestService outer;
  
  ListingEntryComparator(ListingHarvestService aListingHarvestService) {
    super();

    outer = aListingHarvestService;
  }// ListingEntryComparator()

  public int compareListingEntries(ListingLookup aObject1, ListingLookup aObject2) {
    // Arguments are swapped so the larger confidence comes first; getConfidence() is never null.
    return aObject2.getConfidence().compareTo(aObject1.getConfidence());
  }//compareListingEntries

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(Object o, Object o1) {
    return compareListingEntries((ListingLookup)o, (ListingLookup)o1);
  }//compare()

}
