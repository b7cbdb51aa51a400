package com.selroria.core.contact.harvest.impl;

import com.selroria.core.listing.ContactListing;

import java.util.Comparator;

/**
 * Orders <code>ContactListing</code>s by descending sort key.
 *
 */
class ListingEntryComparator implements Comparator {
  
  final ListingHarvestService outer;
  
  ListingEntryComparator(ListingHarvestService aListingHarvestService) {
    super();

    outer = aListingHarvestService;
  }// ListingEntryComparator()

  public int compareListingEntries(ContactListing aObject1, ContactListing aObject2) {
    // Arguments are swapped so the larger sort key comes first; getSortKey() must not return null.
    return aObject2.getSortKey().compareTo(aObject1.getSortKey());
  }//compareListingEntries

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(Object o, Object o1) {
    return compareListingEntries((ContactListing)o, (ContactListing)o1);
  }//compare()

}
