package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.contactfield.ContactFieldRegistryException;
import com.selroria.core.contact.impl.NullSafeObjects;
import com.selroria.core.model.contactfield.IContactField;

/**
 * The identifier-by-reference for a contact field.
 */
public class ContactFieldReference {
  // ------------------------------------------------------------------------
  private String fieldId;
  /**
   * This is resolved lazily and replaced whenever the wrapped field stops existing.
   */
  private EditableContactField cachedField;

  // ------------------------------------------------------------------------
  /**
   * Constructs a reference from a contact field identifier.
   *
   * @param identifier The identifier for the contact field.
   */
  public ContactFieldReference(String identifier) {
    this.fieldId = identifier;
  }

  /**
   * Obtains the contact field corresponding to this reference, or the default
   * contact field if no such contact field is now available.
   *
   * @return A contact field implementation.
   */
  public IContactField getContactField() {
    // The field is looked up again when nothing is cached or when the cached wrapper reports it no
    // longer exists. A deleted field is therefore never handed out from the cache.
    if (cachedField == null || !cachedField.exists()) {
      try {
        // The registry result must be an EditableContactField. Any other IContactField type throws
        // ClassCastException here.
        cachedField = (EditableContactField) FacetRegistry.getInstance().getContactField(fieldId);
      } catch (ContactFieldRegistryException e) {
        System.err.println("ContactFieldRegistryException: " + e.getMessage());
        cachedField = null;
      }
    }
    // no contact field found? take a default
    if (cachedField == null) {
      // This method never returns null. An unknown or failing id yields the shared default field,
      // and that default is cached for later calls.
      cachedField = DefaultContactField.getDefault();
    }
    return cachedField;
  }

  /*
   * [non-Javadoc]
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object anObject) {
    if (this == anObject)
      return true;

    if (anObject instanceof ContactFieldReference) {
      ContactFieldReference af = (ContactFieldReference) anObject;
      // Identity is the field id alone. The cached field plays no part, so references resolved at
      // different times still compare equal.
      return NullSafeObjects.equals(fieldId, af.fieldId);
    } else
      return false;
  }

  /*
   * [non-Javadoc]
   *
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return NullSafeObjects.hashCode(fieldId);
  }
}
