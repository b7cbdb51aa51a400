/*
 * Read and write contract for one exchange record: contact, audiences, timestamp and id.
 */
package com.selroria.core.identiset2;

import com.selroria.core.model.Contact;

import java.util.Collection;

public interface IdentisetEntry {
  Long getTimestamp();

  void setTimestamp(Long timestamp);

  Collection getAudiences();

  void setAudiences(Collection audiences);

  Contact getContact();

  void setContact(Contact contact);

  void setId(int id);

  int getId();
}
