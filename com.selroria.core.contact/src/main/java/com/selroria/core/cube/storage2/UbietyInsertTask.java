/*
 * Adds a ubiety, which links a location (Y) to a disposition (X) with a description, as a new row.
 * It then copies the identity value the database assigned onto the same entry. The insert runs
 * first and the identity query second. The result set and both statements are closed in reverse
 * order of opening, whatever the outcome.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.DispositionImpl2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Inserts one Ubiety row and writes the generated id back into the entry.
 */
class UbietyInsertTask extends DatabaseTask
{
    final UbietyStorage owner;
    private final DispositionImpl2 ubiety;

    UbietyInsertTask(UbietyStorage owner, boolean transactional, DispositionImpl2 ubiety)
    {
        super(transactional);
        this.owner = owner;
        this.ubiety = ubiety;
    }

    protected void run() throws SQLException
    {
        PreparedStatement insertStmt = null;
        PreparedStatement idStmt = null;
        ResultSet rs = null;
        try
        {
            // Values after the DEFAULT id: locationId (Y), dispositionId (X), description, as
            // UbietyLoader reads them back.
            insertStmt = prepareStatement("insert into selroriaBase.Ubiety values (DEFAULT, ?, ?, ?)");
            // Y goes to the first placeholder and X to the second. Swapping them would store the
            // location id in the disposition column.
            insertStmt.setInt(1, ubiety.getY());
            insertStmt.setInt(2, ubiety.getX());
            insertStmt.setString(3, ubiety.getText());
            insertStmt.execute();
            // The identity query has to follow the insert on the same connection; every row it
            // returns holds that new id.
            idStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.Ubiety");
            rs = idStmt.executeQuery();
            rs.next();
            ubiety.setId(rs.getInt(1));
        }
        finally
        {
            // Close errors are ignored, so the remaining resources are still closed and an
            // exception from the try block is not masked.
            if (rs != null)
                try {rs.close();} catch (Exception ignore) {}
            if (idStmt != null)
                try {idStmt.close();} catch (Exception ignore) {}
            if (insertStmt != null)
                try {insertStmt.close();} catch (Exception ignore) {}
        }
    }
}
