/*
 * Counts the unread messages of one box, schema and recipient that fall in an id window and
 * arrived after a given time, and passes the number to a CountHolder. It uses the same filters and
 * binding as CountMessagesTask, plus a seventh placeholder for the read status.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Coordinates a query to return a basic count but excluding read messages.
 */
class UnreadCountTask extends DatabaseTask {
	final MessageBoxStorage storage;
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String msgSchema;
	private final String recipientIdentity;
	private final CountHolder callback;
	
	UnreadCountTask(MessageBoxStorage aStorage, boolean aTransactional, 
			int aBoxId, int aAfterId, long aArrivalTime, 
			String aMsgSchema, String aRecipientIdentity, CountHolder aCallback) {
		super(aTransactional);
		this.storage = aStorage;
		this.boxId = aBoxId;
		this.afterId = aAfterId;
		this.arrivalTime = aArrivalTime;
		this.msgSchema = aMsgSchema;
		this.recipientIdentity = aRecipientIdentity;
		this.callback = aCallback;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void run() {
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
	        try {
	            stmt = this.prepareStatement("select count(id) "
	                            + " from selroriaBase.message"
	                            + " where boxId = ? and id > ? and id <= ? "
	                            + "and msgschema = ? and arrivalTime > ? and recipientIdentity = ? and readStatus = ?");
	            // Placeholders one to five are left to bindWindowParams. The recipient goes in the
	            // sixth and the read status in the seventh.
	            this.storage.bindWindowParams(stmt, this.boxId, 
	                    this.afterId, this.arrivalTime, this.msgSchema);
	            stmt.setString(6, this.recipientIdentity);
	            // Only rows whose readStatus is exactly 0 are counted; any other value is left out
	            // as read.
	            stmt.setInt( 7, 0);
	            rs = stmt.executeQuery();
	            // count(id) returns one row even when nothing matches, so the callback then
	            // receives 0.
	            if ( rs.next( ) ) this.callback.setCount( rs.getInt( 1 ) );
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
