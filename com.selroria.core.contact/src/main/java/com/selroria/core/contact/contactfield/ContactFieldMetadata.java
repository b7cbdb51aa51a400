package com.selroria.core.contact.contactfield;

import java.util.Collection;

/** Contains meta data about contact items being edited. */
public interface ContactFieldMetadata {
  /**
   * Gets the name associated with this metadata.
   *
   * @return The name as a <code>String</code>.
   */
  public String getName();

  /**
   * Gets the contact items associated with the contact field editor.
   *
   * @return A <code>Collection</code> of <code>IContactItem</code> implementations.
   */
  public Collection getItems();
}
