/*
 * Adds a disposition's label and icon name as a new row, then reads back the identity value the
 * database assigned and stores it on the same object. run() does this in two steps: the insert,
 * then the identity query. The result set and both statements are closed in reverse order of
 * opening, whether or not a step fails.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.DispositionImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Inserts one Disposition row and writes the generated id back into the disposition.
 */
class DispositionInsertTask extends DatabaseTask
{
    final DispositionStorage owner;
    private final DispositionImpl disposition;

    DispositionInsertTask(DispositionStorage owner, boolean transactional, DispositionImpl disposition)
    {
        super(transactional);
        this.owner = owner;
        this.disposition = disposition;
    }

    protected void run() throws SQLException
    {
        PreparedStatement insertStmt = null;
        PreparedStatement idStmt = null;
        ResultSet rs = null;
        try
        {
            // Values after the DEFAULT id: dispositionLabel, dispositionIcon.
            insertStmt = prepareStatement("insert into selroriaBase.Disposition values (DEFAULT, ?, ?)");
            insertStmt.setString(1, disposition.getLabel());
            insertStmt.setString(2, disposition.getIconName());
            insertStmt.execute();
            // IDENTITY_VAL_LOCAL() gives the identity made by the latest single-row insert on this
            // connection, so this query has to come after the insert. Each row of the table
            // carries that same value.
            idStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.Disposition");
            rs = idStmt.executeQuery();
            // The insert has just added a row, so there is at least one result row, and only the
            // first is read.
            rs.next();
            disposition.setId(rs.getInt(1));
        }
        finally
        {
            // Close failures are swallowed, so they cannot hide an exception thrown in the try
            // block and cannot stop the remaining closes.
            if (rs != null)
                try {rs.close();} catch (Exception ignore) {}
            if (idStmt != null)
                try {idStmt.close();} catch (Exception ignore) {}
            if (insertStmt != null)
                try {insertStmt.close();} catch (Exception ignore) {}
        }
    }
}
