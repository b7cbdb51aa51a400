package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Loads a message with a given UID from the Drafts, Outbox or Sent folder.
 */
class LoadOutgoingMessageTask extends DatabaseTask {

	final MessageBoxStorage storage;
	/** The UID of the target message */
	private final int uid;
	/**
	 * The result of the query is stored in the first element of the array
	 * when a message is found.
	 */
	private final IMessageModel[] result;

	/**
	 * Creates a load task for a message
	 *
	 * @param aUid The UID of the message to be retrieved
	 * @param aResult An array to hold the result; a found message
	 *            will be stored as the first element. Must have at least one element assigned
	 */
	LoadOutgoingMessageTask(MessageBoxStorage aStorage, boolean aTransactional, int aUid, IMessageModel[] aResult) {
		super(aTransactional);
		this.storage = aStorage;
		this.uid = aUid;
		this.result = aResult;
	}

	protected void run() {
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
	        try {
	            // Both tables have an id column, so it is qualified and aliased to id; readMessage
	            // reads rows in this column list.
	            stmt = this.prepareStatement("select selroriaBase.message.id as id, " +
	            		"boxId, toName, fromName, subject, dateStamp, " +
	            		"replyId, msgschema, uid, confidence, toKey, fromKey, " +
	            		"direction, readStatus, processedStatus, forwardStatus " +
	            		"from selroriaBase.message, selroriaBase.messagebox " +
	            		"where uid = ? " +
	                    " AND " +
	                    " selroriaBase.message.boxId = selroriaBase.messagebox.id " +
	                    " AND " +
	                    "(selroriaBase.messagebox.boxName='Drafts' OR " +
	                    " selroriaBase.messagebox.boxName='Outbox' " +
	                    "OR " +
	                    " selroriaBase.messagebox.boxName='Sent')");
	            // Folders are matched by their name text, so a folder renamed through
	            // UpdateFolderTask drops out of this lookup.
	            stmt.setInt( 1, this.uid );
	            rs = stmt.executeQuery();
	            // Only the first matching row is used; with no match, result[0] keeps whatever it
	            // held before.
	            if ( rs.next()) {
	                this.result[0] = this.storage.readMessage( rs );
	            }
	        } finally {
	            if (rs != null) try { rs.close(); } catch (Exception ex) { }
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
