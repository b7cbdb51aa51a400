package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.StatementOperation;

import java.sql.Statement;

import lombok.SneakyThrows;

class DropMessageTablesOperation extends StatementOperation {
	
	DropMessageTablesOperation(MessageBoxStorage owner, boolean async) {
		super(async);
		store = owner;
	}
	
	/**
	 * The message table is dropped first; if that drop throws, messagebox stays in place.
	 */
	@SneakyThrows
	protected void perform(Statement stmt) {
		stmt.execute("DROP TABLE glynxbase.message");
		stmt.execute("DROP TABLE glynxbase.messagebox");
	}
	
	final MessageBoxStorage store;
}
