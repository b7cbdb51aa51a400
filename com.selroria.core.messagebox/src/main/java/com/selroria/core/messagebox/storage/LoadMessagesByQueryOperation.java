/*
 * Loads one page of a box's messages. The owner builds the SQL from the PageRequest, and this
 * class prepares it scrollable and read-only, binds the box id, and passes the statement with the
 * row mapper to executeMessageQuery.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.ui.pagination.model.PageRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class LoadMessagesByQueryOperation extends DatabaseTask {
	private final PageRequest page;

	private final int boxId;
	private final MessageCollector2 rowMapper;
	final MessageBoxStorage store;

	LoadMessagesByQueryOperation(MessageBoxStorage owner, boolean transactional, PageRequest page,
			int boxId, MessageCollector2 rowMapper) {
		super(transactional);
		store = owner;
		this.page = page;
		this.boxId = boxId;
		this.rowMapper = rowMapper;
	}

	@SneakyThrows
	protected void run() {
		String sql = store.buildSelectByBoxSql(page);
		PreparedStatement stmt = null;
		try {
			// scrollable: executeMessageQuery positions the result set at the page start
			stmt = prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The SQL from buildSelectByBoxSql has to keep the box id as its first placeholder for
			// this binding to land on it.
			stmt.setInt(1, boxId);
			store.executeMessageQuery(this, stmt, rowMapper);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception e) {
				}
		}
	}
}
