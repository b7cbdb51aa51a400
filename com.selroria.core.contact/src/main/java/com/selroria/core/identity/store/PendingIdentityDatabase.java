/*
 * Gives PendingIdentityRegistry its operations on the selroriaBase.pendingidentity table, each one
 * wrapping a task class that holds its own SQL. Loads push each row to a MetricsSink instead of
 * returning a list, and writes take the PendingIdentity to persist. createSchema creates the table
 * only when it is missing and records the schema version in either case, so reload calls it every
 * time.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.pending.PendingIdentity;

/**
 * Each method queues a task through execute. Writes pass true for transactional and loads pass
 * false.
 */
public class PendingIdentityDatabase extends StorageHandle {

  /**
   * createSchema records this under PendingIdentityStorage; it equals
   * PendingIdentityMigration.VERSION, the version whose migration adds the timestamp column that
   * the create statement here already includes.
   */
  private static final int SCHEMA_VERSION = 5;

  private static final String ID = "id";
  private static final String COLUMN_TRANSACTION_ID = "transactionId";
  private static final String COLUMN_SELRORIA_IDENTITY = "selroriaIdentity";
  private static final String COLUMN_CERTIFICATE_BYTES = "certificateBytes";
  private static final String PUBLIC_KEY = "publicKeyBytes";
  private static final String COLUMN_PRIVATE_KEY_BYTES = "privateKeyBytes";
  private static final String COLUMN_CONTACT_DETAIL_ITEM_ID = "contactDetailItemId";
  private static final String TIMESTAMP = "timestamp";

  /**
   * The task classes hardcode their own copies of these statements, so a schema change has to be
   * made in each task as well as here.
   */
  private static final String CREATE_TABLE_SQL = "create table selroriaBase.pendingidentity( " +
      "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
      "contactDetailItemId INTEGER, " +
      "transactionId VARCHAR(256), " +
      "selroriaIdentity VARCHAR(256), " +
      "certificateBytes LONG VARCHAR FOR BIT DATA, " +
      "publicKeyBytes LONG VARCHAR FOR BIT DATA, " +
      "privateKeyBytes LONG VARCHAR FOR BIT DATA, " +
      "timestamp BIGINT " +
    ")";
  private static final String INSERT_SQL = "insert into selroriaBase.pendingidentity values (DEFAULT,?,?,?,?,?,?, ?)";
  private static final String SELECT_BY_ID_SQL = "SELECT * FROM selroriaBase.pendingidentity where id=?";
  private static final String SELECT_ALL_SQL = "SELECT * FROM selroriaBase.pendingidentity";
  private static final String SELECT_BY_CONTACT_DETAIL_ID_SQL = "SELECT * FROM selroriaBase.pendingidentity where " +
      "contactDetailItemId=?";
  private static final String DELETE_BY_CONTACT_DETAIL_ID_SQL = "DELETE FROM selroriaBase.pendingidentity where " +
      "contactDetailItemId=?";
  private static final String UPDATE_SQL = "update selroriaBase.pendingidentity set " +
          "contactDetailItemId=?, " +
          "transactionId=?, " +
          "selroriaIdentity=?, " +
          "certificateBytes=?, " +
          "publicKeyBytes=?, " +
          "privateKeyBytes=?, " +
          "timestamp=? " +
      "where id=?";
  /**
   * IDENTITY_VAL_LOCAL returns the identity value generated most recently by an insert on the same
   * connection.
   */
  private static final String IDENTITY_VALUE_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.pendingidentity";
  private static final String DELETE_BY_ID_SQL = "delete from selroriaBase.pendingidentity where id=?";

  public PendingIdentityDatabase(String name) {
    super(name);
  }

  public PendingIdentityDatabase() {
    super();
  }

  public void replaceIdentity(PendingIdentity pending_id) {
    // The task deletes any row with the same contact detail item id before inserting, so each call
    // leaves the new row as the only row for that item.
    execute(new ReplacePendingIdentity(this, true, pending_id));
  }

  public void loadById(int pending_id, MetricsSink c) {
    execute(new LoadPendingIdentityById(this, false, pending_id, c));
  }

  public void loadByContactDetailId(int contact_detail_item_id, MetricsSink c) {
    execute(new PendingIdentityLoader2(this, false, contact_detail_item_id, c));
  }

  public void updateIdentity(PendingIdentity pending_id) {
    execute(new UpdatePendingIdentity(this, true, pending_id));
  }

  public void loadAll(MetricsSink c) {
    execute(new LoadAllPendingIdentities(this, false, c));
  }

  public void createSchema() {
    // The version is recorded whether or not the table had to be created.
    if (!tableExists("selroriaBase", "pendingIdentity")) {
      execute(new CreatePendingIdentityTable(this, true));
    }

    setVersion("PendingIdentityStorage", SCHEMA_VERSION);
  }

  public void remove(int id) {
    // Removes the row by id only; the caller updates the registry's cache.
    execute(new DeletePendingIdentity(this, true, id));
  }
};
