/*
 * Loads messages from one box inside the same id window, schema and arrival-time filter that
 * CountMessagesSinceOperation counts, but without its readStatus condition. The owner's
 * bindWindowParams fills all five placeholders, and the owner's readMessages then reads the result
 * set into the caller's results list, receiving limit and the caller's SQLException array as well.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;

class LoadMessagesSinceOperation extends DatabaseTask {
	
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String schema;
	private final int limit;
	private final List results;
	private final SQLException[] errors;
	final MessageBoxStorage store;
	
	LoadMessagesSinceOperation(MessageBoxStorage owner, boolean transactional, int boxId, int afterId, long arrivalTime, String schema, int limit, List results, SQLException[] errors) {
		super(transactional);
		store = owner;
		this.boxId = boxId;
		this.afterId = afterId;
		this.arrivalTime = arrivalTime;
		this.schema = schema;
		this.limit = limit;
		this.results = results;
		this.errors = errors;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The id window excludes afterId and includes the upper bound, so afterId 10 with an
			// upper bound of 15 can return ids 11 through 15.
			stmt = prepareStatement("select id, boxId, toName, fromName, subject, dateStamp, replyId, msgschema, uid, confidence, toKey, fromKey, direction, readStatus, processedStatus, forwardStatus  from selroriaBase.message where boxId = ? and id > ? and id <= ? and msgschema = ? and arrivalTime > ?");
			store.bindWindowParams(stmt, boxId, afterId, arrivalTime, schema);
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
