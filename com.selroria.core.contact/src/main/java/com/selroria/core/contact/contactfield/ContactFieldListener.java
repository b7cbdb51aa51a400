package com.selroria.core.contact.contactfield;

import java.util.EventListener;

/**
 * Notified when a contact field changes; implementations receive its metadata.
 */
public interface ContactFieldListener extends EventListener {
  /** Handles a change to the specified field.
    * 
    * @param fieldHandle Handle in whole or in part to the contact field changed.
    */
   public void onContactFieldChanged (ContactFieldMetadata fieldHandle);
  }
