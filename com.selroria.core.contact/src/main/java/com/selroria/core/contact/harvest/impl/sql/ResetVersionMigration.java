package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.sql.jdbc.Migration;

import org.apache.log4j.Logger;

/**
 * Version 5 harvest migration. It runs HarvestNoOpTask, but only when the table exists.
 */
public class ResetVersionMigration extends Migration
{
	private static final Logger logger = Logger.getLogger(ResetVersionMigration.class);
	private static final String SCHEMA_NAME = "selroriaBase";
	private static final String TABLE_NAME = "harvest";
	public static final String LABEL = "Migrate harvest - reset version numbers";
	/**
	 * The migration version number that configure records.
	 */
	public final static int VERSION = 5;

	public void configure()
	{
		setLabel(LABEL);
		setVersion(VERSION);
		setStorageName(SqlHarvestStorage.STORAGE_NAME);
	}

	/**
	 * This method overrides the default migrate method of Migration. It checks if the harvest table exists
	 * and, if so, runs the migration task.
	 *
	 * @return result if everything went fine
	 */
	public boolean migrate()
	{
		try
		{
			if (tableExists(SCHEMA_NAME,
				TABLE_NAME))
			{
				runTask(new HarvestNoOpTask(this, true));
				logger.info("Completed migrating harvest to version " + VERSION);
				return true;
			}
			else
			{
				logger.info("No need to migrate harvest to version " + VERSION);
			}
		}
		catch (Exception e)
		{
			logger.error("Error migrating harvest to version " + VERSION, e);
		}

		// Returns false both on error and when the table is missing.
		return false;
	}

}
