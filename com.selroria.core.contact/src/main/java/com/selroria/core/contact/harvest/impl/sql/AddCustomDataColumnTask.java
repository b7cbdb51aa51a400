package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.SQLException;

/**
 * Adds the customData column to an existing harvest table.
 */
class AddCustomDataColumnTask extends DatabaseTask
{
	final AddCustomDataMigration migration;

	/**
	 * Constructor.
	 *
	 * @param migration						parent migration
	 * @param transactional				whether operation is in a transaction
	 */
	AddCustomDataColumnTask(AddCustomDataMigration migration, boolean transactional)
	{
		super(transactional);
		this.migration = migration;
	}

	protected void run() throws SQLException
	{
		// Plain ALTER TABLE with no existence check, so it fails if customData is already present.
		prepareStatement("ALTER TABLE selroriaBase.harvest ADD COLUMN customData LONG VARCHAR").execute();
	}
}
