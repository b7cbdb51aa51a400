/*
 * Signals a failed contact field plugin lookup with a message quoting the identifier; only this
 * package can construct it.
 */
package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.contactfield.ContactFieldRegistryException;

public class ContactFieldPluginNotFoundException extends ContactFieldRegistryException {
  private static final long serialVersionUID = -5782204960815601360L;

  ContactFieldPluginNotFoundException ( String id ) {
    super ( "Contact Field Plugin \"" + id + "\" not found." );
  }
}
