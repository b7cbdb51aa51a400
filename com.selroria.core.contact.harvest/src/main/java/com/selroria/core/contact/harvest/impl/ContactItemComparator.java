package com.selroria.core.contact.harvest.impl;

import com.selroria.core.model.IContactDetailItem;

import java.util.Comparator;

/**
 * This <code>Comparator</code> orders identity contact items: e-mail addresses
 * first, Skype IDs second, then by identity ignoring case.
 */
class ContactItemComparator implements Comparator {

  final ListingHarvestService outer;

  ContactItemComparator(ListingHarvestService aListingHarvestService) {
    super();

    outer = aListingHarvestService;
  }// ContactItemComparator()

  public int compareContactItems(IContactDetailItem aObject1, IContactDetailItem aObject2) {

    // E-mail items sort before all others, then Skype IDs; two items of the same rank fall through
    // to identity. getContactFieldId() must not return null.
    if (aObject1.getContactFieldId().equals("emailaddress") && !aObject2.getContactFieldId().equals("emailaddress"))
      return -1;
    if (aObject2.getContactFieldId().equals("emailaddress") && !aObject1.getContactFieldId().equals("emailaddress"))
      return 1;

    if (aObject1.getContactFieldId().equals("skypeid") && !aObject2.getContactFieldId().equals("skypeid"))
      return -1;
    if (aObject2.getContactFieldId().equals("skypeid") && !aObject1.getContactFieldId().equals("skypeid"))
      return 1;

    String itemIdentity1 = aObject1.getIdentity();
    String itemIdentity2 = aObject2.getIdentity();

    // Example: identities "bob", null, "Alice" sort as null, "Alice", "bob".
    if(itemIdentity1 == null) {
      // These two values are equivalent
      if(itemIdentity2 == null) {
        return 0;
      }
      // Smaller
      return -1;
    } else {
      // 1) null < not null; 2) Use string order comparison.
      return (itemIdentity2 == null) ? 1 : itemIdentity1.compareToIgnoreCase(itemIdentity2);
    }
  }// compareContactItems()

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(Object o1, Object o2) {
      return compareContactItems( (IContactDetailItem)o1, (IContactDetailItem)o2);
  }//compare()

}
