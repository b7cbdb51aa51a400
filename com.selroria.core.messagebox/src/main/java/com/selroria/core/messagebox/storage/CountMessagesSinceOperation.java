/*
 * Counts messages in one box inside an id window, for one schema, arriving after a given time and
 * with readStatus 0, and stores the number in a CountHolder. The first five placeholders are
 * filled by the owner's bindWindowParams, which the load operations share, and this class then
 * binds the readStatus filter.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class CountMessagesSinceOperation extends DatabaseTask {
	
	private final int boxId;
	private final int afterId;
	private final long arrivalTime;
	private final String schema;
	private final CountHolder countHolder;
	final MessageBoxStorage store;
	
	CountMessagesSinceOperation(MessageBoxStorage owner, boolean transactional, int boxId, int afterId, long arrivalTime, String schema, CountHolder countHolder) {
		super(transactional);
		store = owner;
		this.boxId = boxId;
		this.afterId = afterId;
		this.arrivalTime = arrivalTime;
		this.schema = schema;
		this.countHolder = countHolder;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepareStatement("select count(id)  from selroriaBase.message where boxId = ? and id > ? and id <= ? and msgschema = ? and arrivalTime > ? and readStatus = ?");
			// Parameter 6 is bound just below, so this helper is expected to cover indexes 1 to 5
			// in the order the SQL lists them.
			store.bindWindowParams(stmt, boxId, afterId, arrivalTime, schema);
			// Only rows with readStatus 0 are counted; for example, a window holding 3 matching
			// rows, one of them with readStatus 1, reports 2.
			stmt.setInt(6, 0);
			rs = stmt.executeQuery();
			if(rs.next()) {
				countHolder.setCount(Integer.valueOf(rs.getInt(1)));
			}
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
