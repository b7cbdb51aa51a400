package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import com.selroria.core.messagebox.store.MessageBoxStorage;
import org.apache.log4j.Logger;

/**
 * Migrates the messageBox table to version 17.
 */
public class RenameInboxMigration extends Migration {

    private static final Logger logger = Logger.getLogger(RenameInboxMigration.class);
    
    /** Schema name */
    private static final String SCHEMA_NAME = "selroriaBase";
    
    /** Table name */
    private static final String TABLE_NAME = "messageBox";

    /** Label of this migration */
    public static final String LABEL = "Migrate messageBox - renamed inbox";
    /** Target version number for this upgrade */
    public static final int VERSION = 17;

    public void configure() {
    	setLabel(LABEL);
        //target version number of database
    	setVersion(VERSION);
        // Ties this migration to the message box storage and its schema version.
        setStorageName(MessageBoxStorage.STORAGE_NAME);
    }

    /**
    * Runs the migration if the messageBox table exists.
    */
    public boolean migrate() {
        try {
            // Without the messageBox table there is nothing to rename; false reports that no
            // migration ran.
            if (tableExists(SCHEMA_NAME,TABLE_NAME)) {
                runTask(new RenameInboxOperation(this, true));
                logger.info("Completed migrating " + TABLE_NAME + " to version " + VERSION);
                return true;
            } else {
                logger.info("No need to migrate " + TABLE_NAME + " to version " + VERSION);
                return false;
            }
        } catch (Exception e) {
            // Errors are logged and reported as false rather than thrown, so the caller sees a
            // failed migration, not an exception.
            logger.error("Error migrating " + TABLE_NAME + " to version " + VERSION, e);
            return false;
        }
    }
}
