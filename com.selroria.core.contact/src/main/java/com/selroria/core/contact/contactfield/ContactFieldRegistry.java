package com.selroria.core.contact.contactfield;

import com.selroria.core.contact.contactfield.impl.ContactFieldPluginNotFoundException;
import com.selroria.core.model.contactfield.IContactField;

/** A registration service for contact field plugins.
 * 
 * @see com.selroria.core.model.contactfield.IContactField
 * 
 */
public interface ContactFieldRegistry {
  /** Checks to see if a contact field is present in the registry.
   * 
   * @param identifer The identifier of the contact field.
   * @return True if the contact field identified is present.
   */
  public boolean hasContactField(String identifer);
  
  /** Obtains a contact field by identifier.
   * 
   * @param identifier The identifier of the contact field.
   * @return The contact field, or null if no such contact field is present in the registry.
   * @throws ContactFieldPluginNotFoundException If the plugin was not found.
   */
  public IContactField getContactField ( String identifier )
    throws ContactFieldPluginNotFoundException;
}
