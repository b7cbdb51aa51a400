package com.selroria.core.contact.contactfield;

import com.selroria.core.model.ChangeType;
import com.selroria.core.model.contactfield.IContactField;

/** Metadata on a changed contact field. */
public interface ContactFieldHandle {
  /** Obtains a reference to the changed contact field.
   * 
   * @return An object implementing <code>IContactField</code>.
   */
  public IContactField getContactField();

  /** Get the nature of the contact field event.
   * 
   * @return A value from <code>ChangeType</code>.  
   */
  public ChangeType getEventType();
}
