/*
 * Adds toName, fromName and subject order-by columns to the message table. migrate checks that
 * selroriaBase.message exists, runs a single step task with its transactional flag set to true,
 * and reports success as true. A missing table and any exception both return false, and only the
 * log message tells them apart.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import org.apache.log4j.Logger;

/**
 * Version 12 of MessageBoxStorage, one below MessageArrivalTimeMigration. The column additions run
 * inside AddOrderByColumnsStep.
 */
public class MessageOrderByColumnsMigration extends Migration {
    static final Logger logger = Logger.getLogger(MessageOrderByColumnsMigration.class);
    private static final String schemaName = "selroriaBase";
    private static final String messageTableName = "message";
    /**
     * Each of the three column strings declares a VARCHAR(1000) column named after a message field
     * with an OrderBy suffix.
     */
    private static final String toNameOrderBySql = "ALTER TABLE selroriaBase.message ADD COLUMN  toNameOrderBy VARCHAR(1000) ";
    private static final String fromNameOrderBySql = "ALTER TABLE selroriaBase.message ADD COLUMN  fromNameOrderBy VARCHAR(1000)";
    private static final String subjectOrderBySql = "ALTER TABLE selroriaBase.message ADD COLUMN  subjectOrderBy VARCHAR(1000)";
    public static final String LABEL = "Add new toName, fromName, and subject orderby columns";
    public static final int VERSION = 12;

    public void configure() {
        // Same text as LABEL, so the two must be kept in step by hand.
        setLabel("Add new toName, fromName, and subject orderby columns");
        setVersion(VERSION);
        setStorageName("MessageBoxStorage");
    }

    public boolean migrate() {
        try {
            // Without a message table there is nothing to alter. The migration logs this and
            // returns false.
            if (!tableExists("selroriaBase", "message")) {
                logger.info("No need to migrate message table to version " + VERSION);
                return false;
            }
            runTask(new AddOrderByColumnsStep(this, true));
            logger.info("Completed migrating message table to version " + VERSION);
            return true;
        } catch (Exception e) {
            // Errors from the table check and from the step both end up here. They are logged and
            // not rethrown.
            logger.error("Error migrating message table to version " + VERSION, e);
            return false;
        }
    }
}
