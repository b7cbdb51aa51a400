/*
 * Deletes the pendingidentity row that has a given id; PendingIdentityDatabase.remove queues it as
 * a transactional task.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

class DeletePendingIdentity extends DatabaseTask {
  DeletePendingIdentity(PendingIdentityDatabase store, boolean transactional,
      int id) {
    super(transactional);
    storage = store;
    this.id = id;
  }

  protected void run() {
    try {
      PreparedStatement ps = null;
      try {
        ps = prepareStatement("delete from selroriaBase.pendingidentity where id=?");
        ps.setInt(1, id);
        // When no row has this id, the delete changes nothing and raises no error.
        ps.execute();
      }
      finally {
        // A close failure is ignored so that it cannot replace an error raised by the delete.
        if (ps != null) try {ps.close();} catch (Exception e2) {}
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
};
