/*
 * JDBC backend for exchange entries, stored in selroriaBase.identisetExchange with a child table
 * of audience labels. Each operation wraps its SQL in a DatabaseTask and hands it to execute from
 * StorageHandle. createTables builds the schema only when the main table is missing. loadAll looks
 * up the AudienceStorage and replays every stored entry into a MetricsSink. updateAll and loadById
 * do nothing.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.identiset.entry.IdentisetEntryImpl;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DatabaseIdentisetStorage extends StorageHandle
  implements StorageBackend
{
  /**
   * Recorded by createTables under the name IdentisetExchangeStorage on every call.
   */
  private static final int SCHEMA_VERSION = 1;
  static final Logger logger = Logger.getLogger(DatabaseIdentisetStorage.class);

  private static final String ID_COLUMN = "id";
  private static final String CONTACT_ID_COLUMN = "contactId";
  private static final String TIMESTAMP_COLUMN = "terenceStamp";
  private static final String AUDIENCE_LABEL_COLUMN = "audienceLabel";
  /**
   * The id is an identity column starting at 1. The UNIQUE constraint on contactId allows at most
   * one entry per contact, so a second insert for the same contact fails. TIMESTAMP_COLUMN names
   * the BIGINT column.
   */
  private static final String CREATE_ENTRY_TABLE_SQL = "create table selroriaBase.identisetExchange (id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT entry_pk PRIMARY KEY, contactId INTEGER NOT NULL CONSTRAINT uniqueContact UNIQUE, terenceStamp BIGINT )";
  private static final String CREATE_CONTACT_INDEX_SQL = "create index selroriaBase.ndx_identisetExchange1  on selroriaBase.identisetExchange (contactId)";
  private static final String CREATE_TIMESTAMP_INDEX_SQL = "create index selroriaBase.ndx_identisetExchange2  on selroriaBase.identisetExchange (terenceStamp)";
  /**
   * Deleting an entry also deletes its audience rows through the cascade. Changing a referenced id
   * is refused.
   */
  private static final String CREATE_AUDIENCES_TABLE_SQL = "create table selroriaBase.identisetExchange_audiences (entryId INTEGER CONSTRAINT entry_fk\tREFERENCES selroriaBase.identisetExchange ON DELETE CASCADE ON UPDATE RESTRICT, audienceLabel VARCHAR(256) NOT NULL)";
  /**
   * A label can appear only once per entry.
   */
  private static final String CREATE_AUDIENCES_INDEX_SQL = "create unique index selroriaBase.ndx_identisetExchange_audiences  on selroriaBase.identisetExchange_audiences (entryId, audienceLabel)";
  /**
   * DEFAULT lets the identity column fill the id. The two parameters are the contact id and then
   * the timestamp.
   */
  private static final String INSERT_ENTRY_SQL = "insert into selroriaBase.identisetExchange values (DEFAULT, ?, ?)";
  private static final String INSERT_AUDIENCE_SQL = "insert into selroriaBase.identisetExchange_audiences values (?,?)";
  /**
   * IDENTITY_VAL_LOCAL returns the identity most recently generated on the current connection, so
   * it must run on the same connection as the insert.
   */
  private static final String SELECT_IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.identisetExchange";
  /**
   * A strict less-than comparison, with the oldest entries first.
   */
  private static final String SELECT_OLDER_THAN_SQL = "SELECT * FROM selroriaBase.identisetExchange where terenceStamp < ?  ORDER BY terenceStamp ASC";
  /**
   * DeleteEntryTask and CountEntriesTask carry their own copies of this SQL text and of
   * DELETE_ENTRY_SQL. Editing the constants here does not change what those tasks run.
   */
  private static final String COUNT_ENTRIES_SQL = "SELECT COUNT(*) as COUNT FROM selroriaBase.identisetExchange";
  /**
   * Matching on contactId touches at most one row because of the uniqueness constraint.
   */
  private static final String UPDATE_TIMESTAMP_SQL = "update selroriaBase.identisetExchange set terenceStamp=? where contactId=?";
  private static final String SELECT_ID_BY_CONTACT_SQL = "select id from selroriaBase.identisetExchange where contactId=?";
  private static final String SELECT_AUDIENCES_SQL = "SELECT * FROM selroriaBase.identisetExchange_audiences where entryId=? ORDER BY AudienceLabel";
  private static final String DELETE_ENTRY_SQL = "delete from selroriaBase.identisetExchange where id=?";

  public DatabaseIdentisetStorage(String name)
  {
    super(name);
  }

  public DatabaseIdentisetStorage() {
  }

  public void addEntry(IdentisetEntryImpl entry) {
    // Runs SaveEntryTask as a transactional task for the given entry.
    execute(new SaveEntryTask(this, true, entry));
  }

  public void updateAll(DirtySet dirtySet)
  {
  }

  /**
   * A failed lookup of the audience storage is rethrown as ParseException before any database work
   * starts.
   */
  public void loadAll(MetricsSink sink) {
    AudienceStorage audienceStorage = null;
    try {
      audienceStorage = (AudienceStorage)StorageLocator.getStorage("AudienceStorage");
    } catch (StorageException e) {
      throw new ParseException(e);
    }

    execute(new ExchangeReplayTask(this, true, audienceStorage, sink));
  }

  public void createTables() {
    // Creation is skipped whenever the main table already exists, so an existing audiences table
    // is never checked here.
    if (!tableExists("selroriaBase", "identisetExchange")) {
      execute(new ExchangeSchemaCreator(this, true));
    }

    setVersion("IdentisetExchangeStorage", SCHEMA_VERSION);
  }

  public void remove(int id)
  {
    execute(new DeleteEntryTask(this, true, id));
  }

  /**
   * The count runs as a non-transactional task and returns 0 when the query yields no row.
   */
  public int getEntryCount() throws SQLException {
    int[] res = new int[1];

    execute(new CountEntriesTask(this, false, res));

    return res[0];
  }

  public void loadById(int id, MetricsSink sink)
  {
  }

  /**
   * Anything other than an IdentisetEntryImpl fails the cast with ClassCastException.
   */
  public void insert(Object o) {
    addEntry((IdentisetEntryImpl)o);
  }
}
