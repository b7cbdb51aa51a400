/*
 * Writes a folder's label, icon name and permanent flag to its messagebox row, which is found by
 * the folder's id. run() executes a single UPDATE and closes the statement in a finally block.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.sql.PreparedStatement;

/**
 * Coordinates the updating of a folder
 */
class UpdateFolderTask extends DatabaseTask {
	final MessageBoxStorage storage;
    private final MessageBoxFolder folder;

    /**
     * Creates a task to perform the update.
     *
     * @param f folder to update.
     */
    UpdateFolderTask(MessageBoxStorage aStorage, boolean aTransactional, MessageBoxFolder f) {
    	super(aTransactional);
    	storage = aStorage;
        folder = f;
    }

    /**
     * Performs the actual update.
     */
    protected void run() {
        try {
            PreparedStatement stmt = null;
            try {
                // The id only selects the row and is never changed. An id with no matching row
                // updates nothing and raises no error.
                String upd = "update selroriaBase.messagebox set boxName=?, iconName=?, permanent=? where id=?";
                stmt = this.prepareStatement(upd);
                // The label is stored in the boxName column, which the outgoing-message lookup
                // matches against Drafts, Outbox and Sent.
                stmt.setString( 1, this.folder.getLabel( ) );
                stmt.setString( 2, this.folder.getIconName( ) );
                // The permanent flag is stored as an integer: true becomes 1 and false becomes 0.
                stmt.setInt( 3, this.folder.isPermanent( ) ? 1 : 0);
                stmt.setInt( 4, this.folder.getId( ) );
                stmt.execute();
            } finally {
                if (stmt != null) try { stmt.close(); } catch (Exception ex) { }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
