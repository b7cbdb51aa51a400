/*
 * Looks up one pendingidentity row by id and passes it to the MetricsSink as an IdentityImpl; when
 * no row matches, the sink is never called.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.identity.model.IdentityImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class LoadPendingIdentityById extends DatabaseTask {
  LoadPendingIdentityById(PendingIdentityDatabase store, boolean transactional,
      int id, MetricsSink loader) {
    super(transactional);
    storage = store;
    this.id = id;
    consumer = loader;
  }

  protected void run() {
    try {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
        ps = prepareStatement("SELECT * FROM selroriaBase.pendingidentity where id=?");
        ps.setInt(1, id);
        rs = ps.executeQuery();
        // Only the first row is used, because ids come from the generated identity column.
        if (rs.next()) {
          // Inside this block, id names the new identity and shadows the id field that was bound
          // to the query.
          PendingIdentity id = new IdentityImpl(rs.getString("selroriaIdentity"));
          // Columns map to setters the same way as in LoadAllPendingIdentities, and NULL numeric
          // columns read back as 0.
          id.setId(rs.getInt("id"));
          id.setContactDetailItemId(rs.getInt("contactDetailItemId"));
          id.setIdentity(rs.getString("transactionId"));
          id.setCertificate(rs.getBytes("certificateBytes"));
          id.setEncryptedKey(rs.getBytes("publicKeyBytes"));
          id.setSignature(rs.getBytes("privateKeyBytes"));
          id.setTimestamp(rs.getLong("timestamp"));
          consumer.accept((Object) id);
        }
      }
      finally {
        // The result set is closed before the statement, and each close is guarded on its own so
        // one failing close does not skip the other.
        if (rs != null) try {rs.close();} catch (Exception ex) {}
        if (ps != null) try {ps.close();} catch (Exception ex) {}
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
  private final int id;
  private final MetricsSink consumer;
};
