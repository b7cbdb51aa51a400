/*
 * Loads messages from one box for a single recipientIdentity, restricted to readStatus 0, on top
 * of the window filters that the owner's bindWindowParams binds. The rows go through the owner's
 * readMessages into the caller's list, together with the given limit and the caller's SQLException
 * array.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;

class LoadRecipientMessagesOperation extends DatabaseTask {
	
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String schema;
	private final String recipient;
	private final int limit;
	private final List results;
	private final SQLException[] errors;
	final MessageBoxStorage store;
	
	LoadRecipientMessagesOperation(MessageBoxStorage owner, boolean transactional, int boxId, int afterId, long arrivalTime, String schema, String recipient, int limit, List results, SQLException[] errors) {
		super(transactional);
		store = owner;
		this.boxId = boxId;
		this.afterId = afterId;
		this.arrivalTime = arrivalTime;
		this.schema = schema;
		this.recipient = recipient;
		this.limit = limit;
		this.results = results;
		this.errors = errors;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepareStatement("select id, boxId, toName, fromName, subject, dateStamp, replyId, msgschema, uid, confidence, toKey, fromKey, direction, readStatus, processedStatus, forwardStatus  from selroriaBase.message where boxId = ? and id > ? and id <= ? and msgschema = ? and arrivalTime > ? and recipientIdentity = ? and readStatus = ?");
			store.bindWindowParams(stmt, boxId, afterId, arrivalTime, schema);
			// Indexes 6 and 7 follow the five window parameters, so reordering conditions in the
			// SQL means renumbering these two calls.
			stmt.setString(6, recipient);
			// 0 matches rows whose readStatus is 0, the same value CountMessagesSinceOperation
			// filters on.
			stmt.setInt(7, 0);
			rs = stmt.executeQuery();
			store.readMessages(rs, limit, results, errors);
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if(stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
