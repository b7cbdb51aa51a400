/*
 * Filter that accepts a contact detail item only when it has an enrolment.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactItemFilter;
import com.selroria.core.model.IContactDetailItem;

/**
 * Accepts items that have an enrolment.
 */
class EnrolledItemFilter implements ContactItemFilter {

  public boolean accepts(final IContactDetailItem item) {
    // Null items are rejected instead of failing.
    if (item == null) {
      return false;
    }
    if (item.getEnrolment() == null) {
      return false;
    }
    return true;
  }
}
