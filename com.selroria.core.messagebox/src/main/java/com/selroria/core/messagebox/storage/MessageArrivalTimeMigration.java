/*
 * Adds arrival-time and recipient columns to the message table. migrate checks that
 * selroriaBase.message exists, runs one step task with its transactional flag set to true, and
 * turns the outcome into a boolean. A missing table and any thrown exception both give false, and
 * only the log message tells them apart.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import org.apache.log4j.Logger;

/**
 * Version 13 of MessageBoxStorage. The column changes run inside AddArrivalTimeColumnsStep.
 */
public class MessageArrivalTimeMigration extends Migration {
    static final Logger logger = Logger.getLogger(MessageArrivalTimeMigration.class);
    private static final String schemaName = "selroriaBase";
    private static final String messageTableName = "message";
    private static final String arrivalTimeColumnSql = "ALTER TABLE selroriaBase.message ADD COLUMN  arrivalTime BIGINT ";
    private static final String recipientColumnSql = "ALTER TABLE selroriaBase.message ADD COLUMN  recipientIdentity VARCHAR(512)";
    /**
     * The index leads with arrivalTime, followed by recipientIdentity, readStatus and id.
     */
    private static final String arrivalTimeIndexSql = "CREATE INDEX message_ndx_arrival_time  ON selroriaBase.message (arrivalTime, recipientIdentity, readStatus, id)";
    public static final String LABEL = "Add new arrivalTime and recipientIdentity columns to message table";
    public static final int VERSION = 13;

    public void configure() {
        // This literal repeats LABEL, so editing one without the other lets them differ.
        setLabel("Add new arrivalTime and recipientIdentity columns to message table");
        setVersion(VERSION);
        setStorageName("MessageBoxStorage");
    }

    public boolean migrate() {
        try {
            // A database without the message table has nothing to alter. The migration logs this
            // and reports false rather than failing.
            if (!tableExists("selroriaBase", "message")) {
                logger.info("No need to migrate message table to version " + VERSION);
                return false;
            }
            runTask(new AddArrivalTimeColumnsStep(this, true));
            logger.info("Completed migrating message table to version " + VERSION);
            return true;
        } catch (Exception e) {
            logger.error("Error migrating message table to version " + VERSION, e);
            return false;
        }
    }
}
