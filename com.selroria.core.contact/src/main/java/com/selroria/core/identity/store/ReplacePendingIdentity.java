/*
 * Makes a PendingIdentity the only pendingidentity row for its contact detail item: it deletes the
 * existing rows for getType(), inserts the identity, then writes the generated id back into it.
 * All three statements run in one task, which PendingIdentityDatabase marks transactional.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.pending.PendingIdentity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class ReplacePendingIdentity extends DatabaseTask {
  ReplacePendingIdentity(PendingIdentityDatabase store, boolean transactional,
      PendingIdentity id) {
    super(transactional);
    storage = store;
    identity = id;
  }

  protected void run() {
    try {
      PreparedStatement ps_deleteIdentity = null;
      PreparedStatement ps_replaceIdentity = null;
      PreparedStatement ps_identity = null;
      ResultSet rs_identity = null;
      try {
        ps_deleteIdentity = prepareStatement("DELETE FROM selroriaBase.pendingidentity where contactDetailItemId=?");
        ps_deleteIdentity.setInt(1, identity.getType());
        // For example, if item 3 already has row 7, that row is deleted here and the insert below
        // gets a new id, so callers must use the id written back, not 7.
        ps_deleteIdentity.execute();

        // Parameters follow the table's column order after the DEFAULT id: contactDetailItemId,
        // transactionId, selroriaIdentity, certificateBytes, publicKeyBytes, privateKeyBytes,
        // timestamp.
        ps_replaceIdentity = prepareStatement("insert into selroriaBase.pendingidentity values (DEFAULT,?,?,?,?,?,?, ?)");
        ps_replaceIdentity.setInt(1, identity.getType());
        // transactionId receives getIdentityKey and selroriaIdentity receives getIdentity, the
        // same pairing UpdatePendingIdentity uses.
        ps_replaceIdentity.setString(2, identity.getIdentityKey());
        ps_replaceIdentity.setString(3, identity.getIdentity());
        ps_replaceIdentity.setBytes(4, identity.getCertificate());
        ps_replaceIdentity.setBytes(5, identity.getEncryptedKey());
        ps_replaceIdentity.setBytes(6, identity.getSignature());
        ps_replaceIdentity.setLong(7, identity.getTimestamp());
        ps_replaceIdentity.execute();

        // This must run after the insert, on the same connection. Selected from the table, it
        // returns one row per table row, all with the same value, and the row just inserted
        // guarantees that next() finds one.
        ps_identity = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.pendingidentity");
        rs_identity =
            ps_identity.executeQuery();

        rs_identity.next();
        identity.setId(rs_identity.getInt(1));
      }
      finally {
        // Statements are closed in reverse order of opening, and each close is guarded so a
        // failure neither skips the rest nor masks the task's own error.
        if (rs_identity != null) try {rs_identity.close();} catch (Exception ex) {}
        if (ps_identity != null) try {ps_identity.close();} catch (Exception ex) {}
        if (ps_replaceIdentity != null) try {ps_replaceIdentity.close();} catch (Exception ex) {}
        if (ps_deleteIdentity != null) try {ps_deleteIdentity.close();} catch (Exception ex) {}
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
  private final PendingIdentity identity;
};
