/*
 * Deletes the message row whose id equals messageId, and an id with no row deletes nothing. The
 * statement is closed in finally, with close errors ignored.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class DeleteMessageOperation extends DatabaseTask {
	
	private final int messageId;
	final MessageBoxStorage store;
	
	DeleteMessageOperation(MessageBoxStorage owner, boolean transactional, int messageId) {
		super(transactional);
		store = owner;
		this.messageId = messageId;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		try {
			stmt = prepareStatement("delete from selroriaBase.message where id=?");
			stmt.setInt(1, messageId);
			// execute is used rather than executeUpdate, so the number of deleted rows is not
			// looked at.
			stmt.execute();
		} finally {
			if(stmt != null) { try{stmt.close();}catch(Exception e) {} }
		}
	}
}
