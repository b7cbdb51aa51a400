package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.sql.PreparedStatement;

/**
 * Coordinates the deletion of a folder.
 */
class DeleteFolderTask extends DatabaseTask {
	final MessageBoxStorage storage;
	private final MessageBoxFolder folder;
	/**
	 * Creates a task to perform the delete.
	 *
	 * @param f folder to delete
	 */
	DeleteFolderTask(MessageBoxStorage aStorage, boolean aTransactional,MessageBoxFolder f) {
		super(aTransactional);
		storage = aStorage;
		folder = f;
	}

	/**
	 * Performs the actual delete.
	 */
	protected void run() {
		try {
			PreparedStatement stmt = null;
	        try {
	            // message.boxId references messagebox with ON DELETE CASCADE, so this also deletes
	            // every message in the folder.
	            stmt = this.prepareStatement( "delete from selroriaBase.messagebox where id=?" );
	            stmt.setInt( 1, this.folder.getId( ) );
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
