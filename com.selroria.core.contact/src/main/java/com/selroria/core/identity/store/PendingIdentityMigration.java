/*
 * Brings an existing pendingidentity table to schema version 5 by running AddTimestampColumn,
 * under the same storage name, PendingIdentityStorage, that PendingIdentityDatabase versions.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.sql.jdbc.Migration;
import org.apache.log4j.Logger;

public class PendingIdentityMigration extends Migration {

  private static final Logger logger = Logger.getLogger(PendingIdentityMigration.class);
  private static final String SCHEMA_NAME = "selroriaBase";
  private static final String TABLE_NAME = "pendingidentity";
  private static final String ADD_TIMESTAMP_SQL = "ALTER TABLE selroriaBase.pendingidentity ADD COLUMN timestamp BIGINT";
  public static final String LABEL = "Migrate pending identity - add timestamp";

  public PendingIdentityMigration() {};

  public final static int VERSION = 5;

  public void configure() {
    setLabel(LABEL);
    setVersion(VERSION);
    setStorageName("PendingIdentityStorage");
  }

  public boolean migrate() {
    try {
      // Returns false both when no table exists, since a table built later by
      // CreatePendingIdentityTable already has the column, and when the ALTER fails; failures are
      // logged, never rethrown.
      if (tableExists(SCHEMA_NAME, TABLE_NAME)) {
        runTask(new AddTimestampColumn(this, true));
        logger.info("Completed migrating pendingidentity to version 5");
        return true;
      } else {
        logger.info("No need to migrate pendingidentity to version 5");
        return false;
      }

    } catch (Exception e) {
      logger.error("Error migrating pendingidentity to version 5", e);
      return false;
    }
  }

}
