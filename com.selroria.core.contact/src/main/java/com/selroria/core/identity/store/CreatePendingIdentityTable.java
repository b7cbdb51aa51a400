/*
 * Creates the pendingidentity table, with its generated id column first and the data columns after
 * it, timestamp included; PendingIdentityDatabase.createSchema runs it only when the table is
 * missing.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

class CreatePendingIdentityTable extends StatementTask {
  CreatePendingIdentityTable(PendingIdentityDatabase store, boolean transactional) {
    super(transactional);
    storage = store;
  }

  protected void execute(Statement stmt) {
    try {
      // Because id is GENERATED ALWAYS, an insert must pass DEFAULT for it, and the column order
      // here is the order in which ReplacePendingIdentity binds its positional insert parameters.
      stmt.execute("create table selroriaBase.pendingidentity( id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), contactDetailItemId INTEGER, transactionId VARCHAR(256), selroriaIdentity VARCHAR(256), certificateBytes LONG VARCHAR FOR BIT DATA, publicKeyBytes LONG VARCHAR FOR BIT DATA, privateKeyBytes LONG VARCHAR FOR BIT DATA, timestamp BIGINT )");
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

  final PendingIdentityDatabase storage;
};
