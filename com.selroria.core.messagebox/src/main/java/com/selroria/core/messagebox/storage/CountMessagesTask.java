/*
 * Counts the messages of one box, schema and recipient that fall in an id window and arrived after
 * a given time, and hands the number to a CountHolder. run() prepares the query, binds the window
 * through MessageBoxStorage.bindWindowParams and the recipient itself, and passes the count only
 * through the callback.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Coordinates a query to count messages for a recipient.
 */
class CountMessagesTask extends DatabaseTask {

	final MessageBoxStorage storage;
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String msgSchema;
	private final String recipientIdentity;
	private final CountHolder callback;
	
	
	
	CountMessagesTask(MessageBoxStorage aStorage,
							 boolean aTransactional, 
			int aBoxId, int aAfterId, long aArrivalTime, String aMsgSchema, 
			String aRecipientIdentity, CountHolder aCallback) {
		super(aTransactional);
		storage = aStorage;
		boxId = aBoxId;
		afterId = aAfterId;
		arrivalTime = aArrivalTime;
		msgSchema = aMsgSchema;
		recipientIdentity = aRecipientIdentity;
		callback = aCallback;
	}

	/**
	 * {@inheritDoc }
	 */
	protected void run() {
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
	        try {
	            // Both lower bounds are strict. With afterId 10 and arrivalTime 1000, a row with
	            // id 10 or arrivalTime 1000 is not counted. A null schema or recipient matches no
	            // row, because SQL equality with NULL is never true.
	            stmt = this.prepareStatement("select count(id) "
	                            + " from selroriaBase.message"
	                            + " where boxId = ? and id > ? and id <= ? "
	                            + "and msgschema = ? and arrivalTime > ? and recipientIdentity = ?");
	            // The query has six placeholders. The recipient is bound to the sixth here, so the
	            // first five are left to bindWindowParams.
	            storage.bindWindowParams(stmt, boxId, 
	            		afterId, arrivalTime, msgSchema);
	            stmt.setString(6, recipientIdentity);
	            rs = stmt.executeQuery();
	            // count(id) returns one row even when nothing matches, so the callback then
	            // receives 0.
	            if ( rs.next( ) ) callback.setCount( rs.getInt( 1 ) );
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
