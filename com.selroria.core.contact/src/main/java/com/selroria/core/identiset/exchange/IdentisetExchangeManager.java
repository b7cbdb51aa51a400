/*
 * Implements the identiset exchange storage interface by delegating to one StorageBackend.
 * createEntry builds the entry in memory and inserts it. removeEntry deletes it by id. The read
 * paths gather entries through an EntryCollector. SQLException from the backend mostly turns into
 * StorageException. The exception is reload, which swallows it. store, flush, getItems and
 * createTransaction do no work.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.identiset2.IdentisetEntry;
import com.selroria.core.identiset2.IdentisetExchangeStorage;
import com.selroria.core.identiset.entry.IdentisetEntryImpl;
import com.selroria.core.model.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Adapts a StorageBackend to IdentisetExchangeStorage. With the no-argument constructor the
 * backend is null until setStorage runs, and every operation before that throws
 * NullPointerException.
 */
public class IdentisetExchangeManager
  implements DirtySet, IdentisetExchangeStorage
{
  private static final Logger logger = Logger.getLogger(IdentisetExchangeManager.class);

  public IdentisetExchangeManager(StorageBackend storage) {
    this.storage = storage; }

  public IdentisetExchangeManager() {
    this(null);
  }

  /**
   * The returned entry is the same object passed to insert, and its timestamp is set when it is
   * built.
   */
  public IdentisetEntry createEntry(Contact contact, Collection audiences) {
    IdentisetEntryImpl entry = new IdentisetEntryImpl(contact, audiences);

    try
    {
      storage.insert(entry);
    } catch (SQLException e) {
      throw new StorageException(e);
    }

    return entry;
  }

  public void removeEntry(IdentisetEntry identisetEntry) {
    try {
      storage.remove(identisetEntry.getId());
    } catch (SQLException e) {
      logger.error("Error", e);
      throw new StorageException(e);
    }
  }

  /**
   * Casts the backend, so any backend that is not a DatabaseIdentisetStorage throws
   * ClassCastException here.
   */
  public int getEntryCount() {
    int entryCount = 0;
    try {
      entryCount = ((DatabaseIdentisetStorage)storage).getEntryCount();
    } catch (SQLException e) {
      logger.error("Error", e);
      throw new StorageException(e);
    }

    return entryCount;
  }

  /**
   * A SQLException from schema creation is dropped, so reload returns normally even when creation
   * fails.
   */
  public void reload() {
    try {
      initSchema();
    } catch (SQLException e) {
    }
  }

  public void store()
  {
  }

  public void flush() {
  }

  /**
   * Makes two separate calls. If the count is 10 and rows are added before the load, only 10 are
   * kept.
   */
  public Collection getAllEntries() {
    return getEntriesWithLimit(getEntryCount());
  }

  /**
   * The order of the result is whatever order the backend's loadAll delivers.
   */
  public Collection getEntriesWithLimit(int limit) {
    ArrayList res = new ArrayList();
    try {
      storage.loadAll(new EntryCollector(this, res, limit));
    } catch (ParseException e) {
      logger.error("Error", e);
      throw new StorageException(e);
    } catch (SQLException e) {
      logger.error("Error", e);
      throw new StorageException(e);
    }

    return res;
  }

  private void initSchema() throws SQLException {
    storage.createTables();
  }

  public Collection getItems()
  {
    return null;
  }

  public StorageTask createTransaction(String description) {
    return null;
  }

  /**
   * Matches IdentisetExchangeStorage.STORAGE_NAME.
   */
  public String getStorageName() {
    return "IdentisetExchangeStorage";
  }

  /**
   * The handle must also implement StorageBackend, or the cast throws ClassCastException.
   */
  public void setStorage(StorageHandle handle) {
    storage = ((StorageBackend)handle);
  }

  private StorageBackend storage;
}
