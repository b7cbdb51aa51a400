/*
 * Storage contract for exchange entries, covering creation, removal, counting and limited or full
 * listing.
 */
package com.selroria.core.identiset2;

import com.selroria.common.storage.Storable;
import com.selroria.core.model.Contact;

import java.util.Collection;

public interface IdentisetExchangeStorage extends Storable {

  /**
   * Same name that the database backend uses when recording its schema version.
   */
  public static final String STORAGE_NAME = "IdentisetExchangeStorage";

  Collection getAllEntries();

  Collection getEntriesWithLimit(int limit);

  IdentisetEntry createEntry(Contact contact, Collection audiences);

  void removeEntry(IdentisetEntry identisetEntry);

  int getEntryCount();
}
