/*
 * Brings "HarvestStorage" to version 3 by adding a BIGINT ignorePeriod column to the harvest
 * table. configure registers the label, version and storage name; migrate, when the table is
 * present, delegates the column change to a separate task.
 */
package com.selroria.core.contact.harvest.impl.sql;

import org.apache.log4j.Logger;

public class AddIgnorePeriodMigration extends com.selroria.common.storage.sql.jdbc.Migration {
    private static final Logger logger = Logger.getLogger(AddIgnorePeriodMigration.class);

    private static final String SCHEMA_NAME = "selroriaBase";
    private static final String TABLE_NAME = "harvest";

    private static final String ADD_IGNORE_PERIOD_SQL = "ALTER TABLE selroriaBase.harvest ADD COLUMN ignorePeriod BIGINT";

    public static final String LABEL = "Migrate harvest - add ignore period column";
    public static final int VERSION = 3;

    @Override
    public void configure() {

        setLabel(LABEL);
        setVersion(VERSION);
        setStorageName("HarvestStorage");

    }

    @Override
    public boolean migrate() {
        boolean ret = false;

        try {
            // Returns true only if the table exists and the task finishes; a missing table returns
            // false after an info log, and exceptions are caught, logged with the version and
            // reported as false rather than thrown.
            if (tableExists(SCHEMA_NAME, TABLE_NAME)) {
                runTask(new AddIgnorePeriodTask(this, true));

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
