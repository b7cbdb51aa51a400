/*
 * Registers schema migration 15 for the MessageBoxStorage store. It moves messages out of the
 * action and processed boxes into the message inbox by running RemoveLegacyBoxesTask as one
 * transactional task.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import org.apache.log4j.Logger;

public class RemoveLegacyBoxesMigration extends Migration {
    private static final Logger logger = Logger.getLogger(RemoveLegacyBoxesMigration.class);
    private static final String schemaName = "selroriaBase";
    private static final String messageTableName = "message";
    public static final String LABEL = "Migrate messageBox - remove action & processed";
    public static final int VERSION = 15;

    public void configure() {
        setLabel(LABEL);
        setVersion(VERSION);
        setStorageName("MessageBoxStorage");
    }

    /**
     * Returns true only when the message table exists and the task finished. A missing table, or
     * any exception (which is logged), gives false.
     */
    public boolean migrate() {
        try {
            if (tableExists(schemaName, messageTableName)) {
                runTask(new RemoveLegacyBoxesTask(this, true));
                logger.info("Completed migrating message to version " + VERSION);
                return true;
            }
            logger.info("No need to migrate message to version " + VERSION);
            return false;
        } catch (Exception ex) {
            logger.error("Error migrating message to version " + VERSION, ex);
            return false;
        }
    }
}
