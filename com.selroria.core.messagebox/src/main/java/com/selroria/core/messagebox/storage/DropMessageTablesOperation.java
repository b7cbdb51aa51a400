/*
 * Drops the message table and then the messagebox table through the plain Statement that
 * StatementTask supplies.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

import lombok.SneakyThrows;

class DropMessageTablesOperation extends StatementTask {
	
	DropMessageTablesOperation(MessageBoxStorage owner, boolean transactional) {
		super(transactional);
		store = owner;
	}
	
	@SneakyThrows
	protected void execute(Statement stmt) {
		// message is dropped first; if this drop throws, the messagebox drop is not attempted.
		stmt.execute("DROP TABLE selroriaBase.message");
		stmt.execute("DROP TABLE selroriaBase.messagebox");
	}
	
	final MessageBoxStorage store;
}
