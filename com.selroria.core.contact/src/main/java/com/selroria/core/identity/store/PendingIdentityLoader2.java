/*
 * Loads at most one pending identity row, selected by contact detail item id, and hands it as an
 * IdentityImpl to the MetricsSink given at construction. The id and sink are fixed per task, and
 * the transactional flag goes to DatabaseTask. No matching row means the sink is never called.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.identity.model.IdentityImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class PendingIdentityLoader2 extends DatabaseTask {

	final PendingIdentityDatabase owner;
    
	private final int id;
    private final MetricsSink listener;

    PendingIdentityLoader2(PendingIdentityDatabase owner, boolean transactional, int id, MetricsSink listener) {
    	
        super(transactional);
        
        this.owner = owner;
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected void run() {
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            try {
            	statement = this.prepareStatement("SELECT * FROM selroriaBase.pendingidentity where contactDetailItemId=?");
            	statement.setInt(1, id);
                set = statement.executeQuery();
                // Only the first matching row is read; further rows for the same id are ignored.
                if (set.next()) {
                	// The constructor's random token and current timestamp are both replaced below
                	// by the stored transactionId and timestamp.
                	PendingIdentity si = new IdentityImpl(set.getString("selroriaIdentity"));
                	si.setId(set.getInt("id"));
                    si.setContactDetailItemId(set.getInt("contactDetailItemId"));
                    si.setIdentity(set.getString("transactionId"));
                    si.setCertificate(set.getBytes("certificateBytes"));
                    si.setEncryptedKey(set.getBytes("publicKeyBytes"));
                    si.setSignature(set.getBytes("privateKeyBytes"));
                    si.setTimestamp(set.getLong("timestamp"));
                    listener.accept(si);
                }

            } finally {
                // The result set closes before its statement, and a failure closing either is
                // swallowed so the other still closes and the original error survives.
                if (set != null) {
                    try {
                        set.close();
                    } catch (Exception ignore) {}
                }
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (Exception ignore) {}
                }
            }

        } catch (Throwable thrown) {
            // Rethrows any failure as is, checked SQL exceptions included, since run declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
