/*
 * Reads every pendingidentity row, builds an IdentityImpl from each one, and hands them one at a
 * time to the MetricsSink; during PendingIdentityRegistry.reload that sink is a
 * PendingIdentityLoader.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.identity.model.IdentityImpl;

import java.sql.ResultSet;
import java.sql.Statement;

class LoadAllPendingIdentities extends StatementTask {
  LoadAllPendingIdentities(PendingIdentityDatabase store, boolean transactional,
      MetricsSink c) {
    super(transactional);
    storage = store;
    consumer = c;
  }

  protected void execute(Statement stmt) {
    try {
      ResultSet rs = null;
      try {
        // There is no ORDER BY, so rows reach the consumer in whatever order the database returns
        // them.
        rs = stmt.executeQuery("SELECT * FROM selroriaBase.pendingidentity");

        while(rs.next()) {
          // selroriaIdentity goes to the constructor, transactionId to setIdentity, publicKeyBytes
          // to setEncryptedKey and privateKeyBytes to setSignature.
          PendingIdentity id = new IdentityImpl(rs.getString("selroriaIdentity"));
          id.setId(rs.getInt("id"));
          id.setContactDetailItemId(rs.getInt("contactDetailItemId"));
          id.setIdentity(rs.getString("transactionId"));
          id.setCertificate(rs.getBytes("certificateBytes"));
          id.setEncryptedKey(rs.getBytes("publicKeyBytes"));
          id.setSignature(rs.getBytes("privateKeyBytes"));
          // A NULL timestamp reads as 0, as in rows that existed before the migration added the
          // column, and a NULL contactDetailItemId also reads as 0.
          id.setTimestamp(rs.getLong("timestamp"));

          consumer.accept((Object) id);
        }
      }
      finally {
        // The result set is closed even when building or consuming a row fails, and close errors
        // are dropped so they cannot hide that failure.
        if (rs != null) try {rs.close();} catch (Exception ex) {}
      }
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
  private final MetricsSink consumer;
};
