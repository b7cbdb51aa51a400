package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.sql.jdbc.Migration;
import com.selroria.core.contact.harvest.IHarvestEntry;

import org.apache.log4j.Logger;

/**
 * Version 2 harvest migration. It adds the harvestType column and, through SQL_SET_DEFAULT_TYPE,
 * can fill it.
 */
public class AddHarvestTypeMigration extends Migration
{
	private static final Logger logger = Logger.getLogger(AddHarvestTypeMigration.class);
	private static final String SCHEMA_NAME = "selroriaBase";
	private static final String TABLE_NAME = "harvest";
	/**
	 * Nullable here, unlike the NOT NULL column in a newly created table.
	 */
	private static final String SQL_ADD_COLUMN = "ALTER TABLE selroriaBase.harvest ADD COLUMN  harvestType CHAR(32)";
    /**
     * Sets every row to CANDIDATE, e.g. UPDATE selroriaBase.harvest set harvestType='CANDIDATE'.
     */
    static final String SQL_SET_DEFAULT_TYPE =
		"UPDATE selroriaBase.harvest set harvestType" + "='" + IHarvestEntry.HarvestType.CANDIDATE.toString() + "'";
	public static final String LABEL = "Migrate harvest - add harvest type column";
	public final static int VERSION = 2;

	public void configure()
	{
		setLabel(LABEL);
		setVersion(VERSION);
		setStorageName(SqlHarvestStorage.STORAGE_NAME);
	}

	/**
	 * This method overrides the default migrate method of Migration. It checks if the harvest table exists
	 * and, if so, runs the task that adds the harvest type column.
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
				runTask(new AddHarvestTypeMigrationTask(this, true));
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

		// Returns false both on error and when there is no table to migrate.
		return false;
	}

}
