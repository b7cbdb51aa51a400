/*
 * Value object describing one change to a contact detail: the detail item, a ChangeType and,
 * optionally, a field name, value and display note. Item and status are fixed at construction;
 * identity, value and note can be set later.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactDetailView;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.IContactItemValue;

/**
 * The value-object used to track the adds, removals and updates for contact
 * detail and their associated enrolments.
 */
class ContactDetailRecord implements ContactDetailView {

  private IContactDetailItem detailItem;
  private IContactItemValue value;
  private ChangeType status;
  private String identity;
  private String note;

  /**
   * Leaves the field name, value and note null until their setters run.
   */
  public ContactDetailRecord(final IContactDetailItem detailItem,
      final ChangeType status) {
    super();
    this.detailItem = detailItem;
    this.status = status;
  }

  public ContactDetailRecord(final IContactDetailItem detailItem,
      final ChangeType status, final String fieldName,
      final IContactItemValue value, final String note) {
    super();
    this.detailItem = detailItem;
    this.status = status;
    this.identity = fieldName;
    this.value = value;
    this.note = note;
  }

  /** @see ContactDetailView #getDetailItem() */
  public IContactDetailItem getDetailItem() {
    return detailItem;
  }

  /** @see ContactDetailView #getEntity() */
  public ChangeType getEntity() {
    // Returns the ChangeType status passed to the constructor.
    return status;
  }

  /** @see ContactDetailView #getFieldName() */
  public String getFieldName() {
    // Returns the identity field, which the second constructor fills from its fieldName argument.
    return identity;
  }

  /** @see ContactDetailView #getValue() */
  public IContactItemValue getValue() {
    return value;
  }

  public void setIdentity(final String identity) {
    this.identity = identity;
  }

  public void setValue(final IContactItemValue value) {
    this.value = value;
  }

  /** @see ContactDetailView #getDisplayValue() */
  public String getDisplayValue() {
    // The display value is the note given to the constructor or to setNote.
    return note;
  }

  public void setNote(final String note) {
    this.note = note;
  }
}
