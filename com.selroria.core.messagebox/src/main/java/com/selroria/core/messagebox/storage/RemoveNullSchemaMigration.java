package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import com.selroria.core.messagebox.store.MessageBoxStorage;
import org.apache.log4j.Logger;

/**
 * Removes null schema rows from the message table.
 */
public class RemoveNullSchemaMigration extends Migration {

    private static final Logger logger = Logger.getLogger(RemoveNullSchemaMigration.class);
    
    /** Schema name */
    private static final String SCHEMA_NAME = "selroriaBase";
    
    /** Table name */
    private static final String TABLE_NAME = "message";

    /** Label of this migration */
    public static final String LABEL = "Migrate messageBox - remove null schema messages";
    /** Target version number for this upgrade */
    public static final int VERSION = 16;

    public void configure() {
    	setLabel(LABEL);
        //target version number of database
    	setVersion(VERSION);
        // Ties this migration to the message box storage and its schema version.
        setStorageName(MessageBoxStorage.STORAGE_NAME);
    }

    /**
    * Removes the null schema messages
    */
    public boolean migrate() {
        try {
            // Checks the message table rather than messageBox; false means nothing ran.
            if (tableExists(SCHEMA_NAME,TABLE_NAME)) {
                runTask(new DeleteOrphanMessagesOperation(this, true));
                logger.info("Completed migrating " + TABLE_NAME + " to version " + VERSION);
                return true;
            } else {
                logger.info("No need to migrate " + TABLE_NAME + " to version " + VERSION);
                return false;
            }
        } catch (Exception e) {
            // Errors are logged and turned into false, so no exception reaches the caller.
            logger.error("Error migrating " + TABLE_NAME + " to version " + VERSION, e);
            return false;
        }
    }
}
