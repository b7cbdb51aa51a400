/*
 * Walks every message row through an updatable, forward-only result set over the payload column.
 * MessageMigrationV14.migratePayloadColumn decides per row whether the payload changed, and only
 * changed rows are written back with updateRow.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Coordinates the migration of message payloads.
 */
class PayloadMigrationTask extends DatabaseTask {
	final MessageMigrationV14 converter;
	
	PayloadMigrationTask(MessageMigrationV14 aConverter, 
			boolean aTransactional) {
		super(aTransactional);
		this.converter = aConverter;
	}
	
	protected void run() {
		try {
			PreparedStatement statement = null;
			ResultSet rs = null;
			try {
				statement = this.prepareStatement(
						"SELECT payload FROM selroriaBase.message",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				rs = statement.executeQuery();
				int updates = 0;
				while (rs.next()) {
					if (MessageMigrationV14.migratePayloadColumn(
							rs, "payload")) {
						rs.updateRow();
						updates++;
					}
					// commit in batches of 200 updated rows
					if (updates >= 200) {
						// Only updated rows count toward a batch. With 450 updated rows this
						// commits after the 200th and the 400th, and the last 50 are left to
						// whatever commit follows this method.
						statement.getConnection().commit();
						updates = 0;
					}
				}
			} finally {
				// The result set and the statement are closed in separate tries, so a failure
				// closing one still closes the other.
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e1) {
				}
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (Exception e2) {
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
