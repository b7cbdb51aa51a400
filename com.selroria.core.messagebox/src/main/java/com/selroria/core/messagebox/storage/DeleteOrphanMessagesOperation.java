/*
 * Deletes every message row whose msgschema is NULL, on behalf of RemoveNullSchemaMigration. The
 * statement is prepared before the try block, so only the execute step is covered by the closing
 * finally.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class DeleteOrphanMessagesOperation extends DatabaseTask {
	final RemoveNullSchemaMigration store;

	DeleteOrphanMessagesOperation(RemoveNullSchemaMigration m, boolean transactional) {
		super(transactional);
		this.store = m;
	}

	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		String query = "Delete from selroriaBase.message where msgschema IS NULL";
		stmt = prepareStatement(query);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
