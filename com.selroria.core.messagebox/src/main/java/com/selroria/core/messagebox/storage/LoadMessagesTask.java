/*
 * Loads the messages of one box, schema and recipient that fall in an id window and arrived after
 * a given time. run() selects the columns of a message row and leaves the first five placeholders
 * to MessageBoxStorage.bindWindowParams. It binds the recipient itself, then hands the result set
 * to MessageBoxStorage.readMessages together with the limit, the caller's results list and the
 * caller's errors array.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Coordinates the loading of messages.
 */
class LoadMessagesTask extends DatabaseTask {

	final MessageBoxStorage storage;
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String msgSchema;
	private final String recipientIdentity;
	private final int limit;
	/**
	 * The caller supplies this list and the errors array and reads the outcome from them after the
	 * task runs, because run() returns nothing.
	 */
	private final List results;
	private final SQLException[] errors;

	LoadMessagesTask(MessageBoxStorage aStorage, boolean aTransactional, 
			int aBoxId, int aAfterId, 
			long aArrivalTime, String aMsgSchema, String aRecipientIdentity, 
			int aLimit, List aResults, SQLException[] aErrors) {
		super(aTransactional);
		storage = aStorage;
		boxId = aBoxId;
		afterId = aAfterId;
		arrivalTime = aArrivalTime;
		msgSchema = aMsgSchema;
		recipientIdentity = aRecipientIdentity;
		limit = aLimit;
		results = aResults;
		errors = aErrors;
	}

	/**
	 * {@inheritDoc }
	 */
	protected void run() {
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
	        try {
	            // The window is the same as in CountMessagesTask: id above afterId, and
	            // arrivalTime strictly above the given time. There is no ORDER BY, so the database
	            // decides the row order.
	            stmt = this
	                    .prepareStatement("select id, boxId, toName, fromName, subject, "
	                            + "dateStamp, replyId, msgschema, uid, confidence, "
	                            + "toKey, fromKey, direction, readStatus, processedStatus, "
	                            + "forwardStatus  "
	                            + "from selroriaBase.message "
	                            + "where boxId = ? and id > ? and "
	                            + "id <= ? "
	                            + "and msgschema = ? and arrivalTime > ? and recipientIdentity = ?");
	            this.storage.bindWindowParams(
	            		stmt, this.boxId, this.afterId, this.arrivalTime, this.msgSchema);
	            // The recipient goes in the sixth placeholder, after the five window values.
	            stmt.setString(6, recipientIdentity);
	            rs = stmt.executeQuery();
	            this.storage.readMessages(rs, this.limit, this.results, this.errors);
	        } finally {
	            // Each close is tried on its own, and its error is dropped, so a failed close
	            // cannot hide an exception from the query.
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
