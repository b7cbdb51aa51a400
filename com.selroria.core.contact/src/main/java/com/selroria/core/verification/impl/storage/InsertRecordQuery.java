/*
 * Inserts a VerificationData as a new verification row and writes the generated id back into it.
 * The first column takes DEFAULT so the database assigns the id, and the other values are bound in
 * the order status, certificate, token. The id is then read with IDENTITY_VAL_LOCAL through a
 * statement on the same connection.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.verification.impl.VerificationData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

class InsertRecordQuery  extends StatementTask
{
	private final VerificationData record;
    final DatabaseStorage database;
	
    InsertRecordQuery(DatabaseStorage _database, boolean transactional,  VerificationData record)
    {
        super(transactional);
        database = _database;
		this.record = record;
    }
    
    protected void execute(Statement s) throws Exception
    {
        PreparedStatement ps = s.getConnection().prepareStatement(
        		"insert into selroriaBase.verification values (DEFAULT, ?, ?, ?)");
        try
        {
            ps.setInt(1, record.getStatus());
            ps.setString(2, record.getCertificate());
            ps.setString(3, record.getToken());
            ps.execute();
        }
        finally
        {
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
            }
        }
        
       
        ResultSet rs = null;
        try
        {
        	// IDENTITY_VAL_LOCAL gives the identity value from the last single-row insert on this
        	// connection. The select returns one row per table row, all with that value, and the
        	// table holds at least the row just inserted, so reading the first row is enough.
        	rs = s.executeQuery("select IDENTITY_VAL_LOCAL() from selroriaBase.verification");
            rs.next();
            int id = rs.getInt(1);
            record.setRecordId(id);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
