/*
 * Backs priority entries with the selroriaBase.ComPriority table, where each row ties an audience,
 * a disposition and a comMetrics row to a priority number. Each operation wraps its work in a task
 * object for the inherited execute. Inserts, batch updates and deletes run as transactional tasks,
 * while the full load runs as a non-transactional one and streams rows into a MetricsSink.
 * createTables should run first, and since its table references audience, disposition and
 * comMetrics, those tables must already exist.
 */
package com.selroria.core.cube.storage2;

import java.sql.SQLException;

import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.ScheduleEntryImpl;

public class ComPriorityDbStorage extends StorageHandle implements StorageBackend {

    /** The version of the schema. */
    private static final int VERSION = 1;

    private static final String ID_COLUMN = "id";
    private static final String AUDIENCE_ID_COLUMN = "audienceId";
    private static final String DISPOSITION_ID_COLUMN = "dispositionId";
    private static final String COM_METRICS_ID_COLUMN = "comMetricsId";
    private static final String PRIORITY_COLUMN = "priority";

    /**
     * Each foreign key cascades on delete, so removing an audience, disposition or comMetrics row
     * also removes the priorities that point at it.
     */
    private static final String CREATE_TABLE_SQL =
            "create table selroriaBase.ComPriority("
                + "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "(START WITH 1, INCREMENT BY 1) "
                + "CONSTRAINT ComPriority_pk PRIMARY KEY, "
                + "audienceId INTEGER CONSTRAINT compriority_audience_fk "
                + "REFERENCES selroriaBase.audience ON DELETE CASCADE ON UPDATE RESTRICT, "
                + "dispositionId INTEGER CONSTRAINT compriority_disposition_fk "
                +"REFERENCES selroriaBase.disposition ON DELETE CASCADE ON UPDATE RESTRICT, "
                + "comMetricsId INTEGER CONSTRAINT compriority_comMetrics_fk "
                +"REFERENCES selroriaBase.comMetrics ON DELETE CASCADE ON UPDATE RESTRICT, "
                + "priority INTEGER)";

    private static final String INSERT_SQL =
            "insert into selroriaBase.ComPriority values (DEFAULT, ?, ?, ?, ?)";

    private static final String IDENTITY_SQL =
            "select IDENTITY_VAL_LOCAL() from selroriaBase.ComPriority";

    private static final String UPDATE_SQL =
            "update selroriaBase.ComPriority set " +
                    "audienceId=?, dispositionId=?, comMetricsId=?,"+
                    " priority=? where id=?";

    private static final String DELETE_SQL =
            "delete from selroriaBase.ComPriority where id=?";

    /**
     * Rows sort by audience, then disposition, then metrics id, so a sink receives one audience's
     * priorities together.
     */
    private static final String SELECT_ALL_SQL =
            "SELECT * FROM glynxbase.ComPriority "
            + "ORDER BY audienceId, dispositionId,  comMetricsId";


    public ComPriorityDbStorage(String schemaName) {
        super(schemaName);
    }

    public ComPriorityDbStorage() {
    }

    /**
     * The insert task writes the generated id back into the entry, so after this call
     * priority.getId() names its row.
     */
    public void saveComPriority(ScheduleEntryImpl priority) throws SQLException {
        execute(new ComPriorityInsertTask(this, true, priority));
    }

    /**
     * Unlike ComMeansDbStorage.updateAll, the dirty set is handed over unread, and the updater
     * task reads it when it runs.
     */
    public void updateAll(DirtySet target) throws SQLException {
        execute(new ComPriorityUpdater(this, true, target));
    }

    public void loadById(int id, MetricsSink target) {

    }

    public void loadAll(MetricsSink target) throws SQLException {
        execute(new ComPriorityLoader(this, false, target));
    }

    public void createTables() throws SQLException {

        // The create task runs only when the table is absent, while the version is recorded on
        // every call.
        if (!tableExists("selroriaBase", "ComPriority")) {
            execute(new ComPriorityTableCreator(this, true));
        }

        setVersion("ComPriorityStorage", VERSION);
    }

    /**
     * Removes the one row whose id matches; an unknown id deletes nothing.
     */
    public void remove(int id) throws SQLException {
        execute(new DeletePriority(this, true, id));
    }

    /**
     * Any object other than a ScheduleEntryImpl fails the cast with ClassCastException before any
     * SQL runs.
     */
    public void insert(Object priority) throws SQLException {
        saveComPriority((ScheduleEntryImpl) priority);
    }

}
