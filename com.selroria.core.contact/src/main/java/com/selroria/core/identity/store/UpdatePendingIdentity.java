/*
 * Overwrites every data column of the pendingidentity row whose id matches the identity's id,
 * writing null fields as SQL NULL. If no row has that id, the update changes nothing and raises no
 * error.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.pending.PendingIdentity;

import java.sql.PreparedStatement;
import java.sql.Types;

class UpdatePendingIdentity extends DatabaseTask {
  UpdatePendingIdentity(PendingIdentityDatabase store, boolean transactional,
      PendingIdentity id) {
    super(transactional);
    storage = store;
    identity = id;
  }

  protected void run() {
    try {
      PreparedStatement ps = null;
      try {
        ps = prepareStatement("update selroriaBase.pendingidentity set contactDetailItemId=?, transactionId=?, selroriaIdentity=?, certificateBytes=?, publicKeyBytes=?, privateKeyBytes=?, timestamp=? where id=?");

        // Ids start at 1 from the identity column, so a non-positive id means the identity was
        // never stored; this check runs only when assertions are enabled.
        assert identity.getId() > 0;

        ps.setInt(1, identity.getType());

        // Parameter 2 is transactionId and parameter 3 is selroriaIdentity, filled from
        // getIdentityKey and getIdentity as ReplacePendingIdentity does.
        String identity_key = identity.getIdentityKey();
        if (identity_key == null)
          ps.setNull(2, Types.VARCHAR);
        else
          ps.setString(2, identity_key);
  
        String identity_str = identity.getIdentity();
        if (identity_str == null)
          ps.setNull(3, Types.VARCHAR);
        else
          ps.setString(3, identity_str);

        byte[] cert_bytes = identity.getCertificate();
        // The three byte columns are LONG VARCHAR FOR BIT DATA, so they are bound as VARBINARY
        // when null.
        if (cert_bytes == null)
          ps.setNull(4, Types.VARBINARY);
        else
          ps.setBytes(4, cert_bytes);

        byte[] enc_bytes = identity.getEncryptedKey();
        if (enc_bytes == null)
          ps.setNull(5, Types.VARBINARY);
        else
          ps.setBytes(5, enc_bytes);

        byte[] sig_bytes = identity.getSignature();
        if (sig_bytes == null)
          ps.setNull(6, Types.VARBINARY);
        else
          ps.setBytes(6, sig_bytes);

        // The timestamp is a primitive long, so it has no null case and is always written.
        ps.setLong(7, identity.getTimestamp());
        
        // The last parameter selects the row and follows the seven column values.
        ps.setInt(8, identity.getId());
        
        ps.execute();
      }
      finally {
        if (ps != null) try {ps.close();} catch (Exception e) {}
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
