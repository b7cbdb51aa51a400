/*
 * Adds the toNameOrderBy, fromNameOrderBy and subjectOrderBy text columns, each up to 1000
 * characters, to the message table as a step of MessageOrderByColumnsMigration.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

/**
 * Coordinates the addition of order by columns
 */
class AddOrderByColumnsStep extends StatementTask {
	final MessageOrderByColumnsMigration owner;
	AddOrderByColumnsStep(MessageOrderByColumnsMigration aOwner, 
			boolean transactional) {
		super(transactional);
		this.owner = aOwner;
	}

	protected void execute(Statement statement) {
		try {
			MessageOrderByColumnsMigration.logger.info("Add new toName, " +
					"fromName, and subject orderby columns");
			// Each column has its own ALTER statement, run in order. The first one that fails ends
			// the step, so the columns after it are not added.
			statement.execute(
				"ALTER TABLE selroriaBase.message ADD COLUMN  toNameOrderBy VARCHAR(1000) ");
			statement.execute(
				"ALTER TABLE selroriaBase.message ADD COLUMN  fromNameOrderBy VARCHAR(1000)");
			statement.execute(
				"ALTER TABLE selroriaBase.message ADD COLUMN  subjectOrderBy VARCHAR(1000)");
		} catch (Throwable t) {
			// The failure is rethrown unwrapped, checked or not.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
