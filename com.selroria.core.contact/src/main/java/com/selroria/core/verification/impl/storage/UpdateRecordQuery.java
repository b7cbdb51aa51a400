/*
 * Writes a record's status, certificate and token over the stored row with the same id when the
 * storage runs the task. The id is only used to find the row and is never changed. A record whose
 * id matches no row updates nothing, and this is not an error.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.verification.VerificationRecord;

import java.sql.PreparedStatement;

class UpdateRecordQuery extends DatabaseTask
{
	private final VerificationRecord record;
    final DatabaseStorage database;

    UpdateRecordQuery(DatabaseStorage _database, boolean transactional, VerificationRecord record)
	{
        super(transactional);
        database = _database;
        this.record = record;
	}

    protected void run() throws Exception
    {
        PreparedStatement ps = null;
        try
        {

            ps = prepareStatement("update selroriaBase.Verification set status=?, " +
            		"certificate=?, token=? where id=?");

            int id = record.getId();
            // Negative ids, such as the -1 of a record never inserted, fail here only when
            // assertions are enabled.
            assert id >= 0;
            // Parameter indexes follow the placeholder order in the SQL above: status,
            // certificate, token, then id.
            ps.setInt(1, record.getStatus());
            ps.setString(2, record.getCertificate());
            ps.setString(3, record.getToken());
            ps.setInt(4, id);
            ps.execute();
        }
        finally
        {
            // Close failures are ignored so they cannot replace an exception thrown by the update.
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }

    }


}
