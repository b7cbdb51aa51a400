/*
 * Brings the "HarvestStorage" storage to version 4 by adding a customData text column to the
 * harvest table. configure records the label, version and storage name for the migration
 * framework; migrate checks that the table exists and then hands the column change to a separate
 * task.
 */
package com.selroria.core.contact.harvest.impl.sql;

import org.apache.log4j.Logger;

public class AddCustomDataMigration extends com.selroria.common.storage.sql.jdbc.Migration {
    private static final Logger logger = Logger.getLogger(AddCustomDataMigration.class);

    private static final String SCHEMA_NAME = "selroriaBase";
    private static final String TABLE_NAME = "harvest";

    private static final String ADD_CUSTOM_DATA_SQL = "ALTER TABLE selroriaBase.harvest ADD COLUMN customData LONG VARCHAR";

    public static final String LABEL = "Migrate harvest - add customData column";
    public static final int VERSION = 4;

    @Override
    public void configure() {

        setLabel(LABEL);
        setVersion(VERSION);
        setStorageName("HarvestStorage");

    }

    public boolean migrate() {
        boolean ret = false;

        try {
            // True is returned only when the table exists and the task completes; a missing table
            // is logged as needing nothing yet still returns false, and any exception is caught,
            // logged with the version and also turned into false.
            if (tableExists(SCHEMA_NAME, TABLE_NAME)) {
                runTask(new AddCustomDataColumnTask(this, true));

                logger.info("Completed migrating harvest to version " + VERSION);
                ret = true;
            } else {
                logger.info("No need to migrate harvest to version " + VERSION);
            }
        } catch (final Exception e) {
            logger.error("Error migrating harvest to version " + VERSION, e);
        }

        return (ret);
    }
}
