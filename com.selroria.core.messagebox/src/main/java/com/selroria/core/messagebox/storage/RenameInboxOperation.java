/*
 * A database task that runs one UPDATE on selroriaBase.messageBox for the RenameInboxMigration
 * passed to it.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

/**
 * Renames boxes named exactly 'Message Inbox' to 'Inbox'; running it again changes nothing.
 */
class RenameInboxOperation extends DatabaseTask {
	final RenameInboxMigration store;

	RenameInboxOperation(RenameInboxMigration m, boolean transactional) {
		super(transactional);
		this.store = m;
	}

	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		String query = "Update selroriaBase.messageBox"
				+ " set boxname='Inbox' where boxname='Message Inbox'";
		// prepareStatement sits outside the try, so if it throws, no close of a null statement is
		// attempted.
		stmt = prepareStatement(query);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
