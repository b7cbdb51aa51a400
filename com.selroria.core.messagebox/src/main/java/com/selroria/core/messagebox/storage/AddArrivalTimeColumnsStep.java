/*
 * Adds the arrivalTime and recipientIdentity columns to the message table and then an index over
 * them, as one statement step of MessageArrivalTimeMigration.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

/**
 * Coordinates the addition of arrival time and recipient identity columns
 */
class AddArrivalTimeColumnsStep extends StatementTask {
	final MessageArrivalTimeMigration owner;
	AddArrivalTimeColumnsStep(MessageArrivalTimeMigration aOwner, 
			boolean transactional) {
		super(transactional);
		this.owner = aOwner;
	}

	protected void execute(Statement statement) {
		try {
			MessageArrivalTimeMigration.logger.info(
					"Add new arrivalTime and recipientIdentity columns to message table");
			// The columns are added before the index because the index names them. If any
			// statement fails, for example because a column already exists, the later statements
			// do not run.
			statement.execute(
				"ALTER TABLE selroriaBase.message ADD COLUMN  arrivalTime BIGINT ");
			statement.execute(
				"ALTER TABLE selroriaBase.message ADD COLUMN  recipientIdentity VARCHAR(512)");
			// The index columns follow the filters of the count and load queries: arrivalTime,
			// then recipientIdentity, then readStatus, then id.
			statement.execute("CREATE INDEX message_ndx_arrival_time "
                    + " ON selroriaBase.message (arrivalTime, "
                    + "recipientIdentity, readStatus, id)");
		} catch (Throwable t) {
			// sneakyThrow never returns and passes a checked SQLException up unwrapped, although
			// execute declares none; the outer throw only satisfies the compiler.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
