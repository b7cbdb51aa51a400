// Stand-in for the maker's storage library (com.selroria.common.storage.sql.jdbc): one schema or
// data migration of a storage. The subclass describes itself in configure() (label, version,
// storage name) and does its work in migrate(), checking tables and running tasks on the handle it
// is applied with. apply() runs migrate() only while the storage's recorded version is below the
// migration's, and then records the migration's version.
package com.selroria.common.storage.sql.jdbc;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;

import org.apache.log4j.Logger;

public abstract class Migration {

    private static final Logger logger = Logger.getLogger(Migration.class);

    private String label;
    private int version;
    private String storageName;
    private StorageHandle handle;

    /** Sets label, version and storage name. */
    public abstract void configure();

    /**
     * The migration's work; true when it changed the storage, false when there was nothing to
     * migrate or it failed. The version is recorded either way.
     */
    public abstract boolean migrate();

    /**
     * Runs the migration on the handle when the storage's recorded version is below the
     * migration's, then records the migration's version.
     *
     * @return whether migrate() ran and returned true
     */
    public final boolean apply(StorageHandle on) {
        configure();
        int recorded = on.getVersion(storageName);
        if (recorded >= version) {
            return false;
        }
        handle = on;
        boolean migrated;
        try {
            logger.info("Migrating " + storageName + " from version " + recorded + " to " + version + ": " + label);
            migrated = migrate();
        } finally {
            handle = null;
        }
        on.setVersion(storageName, version);
        return migrated;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getStorageName() {
        return storageName;
    }

    public boolean tableExists(String schema, String table) {
        return handle.tableExists(schema, table);
    }

    /** Runs the task now on the database. */
    public void runTask(DatabaseTask task) {
        handle.execute(task);
    }
}
