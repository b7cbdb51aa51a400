/*
 * A single database task used by RemoveLegacyBoxesMigration, which creates it with the
 * transactional flag set.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class RemoveLegacyBoxesTask extends DatabaseTask {
    final RemoveLegacyBoxesMigration owner;

    RemoveLegacyBoxesTask(RemoveLegacyBoxesMigration removeLegacyBoxesMigration, boolean transactional) {
        super(transactional);
        this.owner = removeLegacyBoxesMigration;
    }

    // Moves messages of the action and processed boxes into the message inbox, then drops those boxes.
    protected void run() throws SQLException {
        // Each lookup calls next without checking the result, so it expects the named box to
        // exist.
        PreparedStatement ps = prepareStatement("Select ID from selroriaBase.messageBox where BOXNAME='Message Inbox'");
        ResultSet rs = ps.executeQuery();
        rs.next();
        int recievedId = rs.getInt("id");
        rs = prepareStatement("Select ID from selroriaBase.messageBox where BOXNAME='Action Item Inbox'").executeQuery();
        rs.next();
        int actionId = rs.getInt("id");
        // The box ids are read from the database as ints before being joined into the SQL.
        // Example: an inbox id of 1 and an action id of 3 give "set BOXID=1 where BOXID=3".
        prepareStatement("Update selroriaBase.message set BOXID=" + recievedId + " where BOXID=" + actionId).execute();
        ps = prepareStatement("Select ID from selroriaBase.messageBox where BOXNAME='Processed Items'");
        rs = ps.executeQuery();
        rs.next();
        int processedId = rs.getInt("id");
        // Processed messages go to the same inbox id found at the start.
        prepareStatement("Update selroriaBase.message set BOXID=" + recievedId + " where BOXID=" + processedId).execute();
        // Boxes are deleted only after their messages have moved, so no message is left pointing
        // at a removed box id.
        prepareStatement("Delete from selroriaBase.messageBox where BOXNAME='Action Item Inbox'").execute();
        prepareStatement("Delete from selroriaBase.messageBox where BOXNAME='Processed Items'").execute();
    }
}
