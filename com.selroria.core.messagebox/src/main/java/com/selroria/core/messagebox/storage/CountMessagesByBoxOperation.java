/*
 * Counts the rows of selroriaBase.message whose boxId matches the given box and hands the number
 * to a shared CountHolder. run binds the box id, reads the single count row, then closes the
 * result set before the statement, ignoring close errors so they cannot replace an exception from
 * the query.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class CountMessagesByBoxOperation extends DatabaseTask {
	
	private final int boxId;
	private final CountHolder countHolder;
	final MessageBoxStorage store;
	
	CountMessagesByBoxOperation(MessageBoxStorage owner, boolean transactional, int boxId, CountHolder countHolder) {
		super(transactional);
		store = owner;
		this.boxId = boxId;
		this.countHolder = countHolder;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepareStatement("select count(id) from selroriaBase.message where boxId = ?");
			stmt.setInt(1, boxId);
			rs = stmt.executeQuery();
			// If no row comes back, the holder keeps whatever count it already had.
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
