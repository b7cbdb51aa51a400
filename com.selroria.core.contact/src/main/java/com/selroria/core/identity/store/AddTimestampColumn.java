/*
 * Adds the BIGINT timestamp column to an existing pendingidentity table; PendingIdentityMigration
 * runs it as the version 5 step, and any SQL failure reaches whoever ran the task unchanged.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import java.sql.PreparedStatement;

class AddTimestampColumn extends DatabaseTask {
  AddTimestampColumn(PendingIdentityMigration m, boolean transactional) {
    super(transactional);
    migration = m;
  }

  protected void run() {
    // Try-with-resources closes the statement even when the ALTER fails.
    try (PreparedStatement statement =
        prepareStatement("ALTER TABLE selroriaBase.pendingidentity ADD COLUMN timestamp BIGINT")) {
      statement.execute();
    }
    catch (Throwable th) {
      throw sneakyThrow(th);
    }
  }

  // rethrows any exception unchanged, checked ones included
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
    throw (T) th;
  }

  final PendingIdentityMigration migration;
};
