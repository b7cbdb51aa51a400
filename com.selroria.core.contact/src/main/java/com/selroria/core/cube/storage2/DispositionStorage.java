/*
 * Maps each StorageBackend operation on the Disposition table to a DatabaseTask passed to the
 * inherited execute. Writes use transactional tasks, while loadAll runs a non-transactional select
 * that feeds rows to a MetricsSink. Each row holds an identity id, a label and an icon name.
 * createTables builds the table only when it is absent, then records version 1 under
 * DispositionStorage.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.cube.impl.DispositionImpl;

/**
 * Disposition Storage manages the Dispositions table.
 */
public class DispositionStorage extends StorageHandle implements StorageBackend
{
    private static final int VERSION = 1;
    private static final String ID_COLUMN = "id";
    private static final String LABEL_COLUMN = "dispositionLabel";
    /**
     * Besides id and label, each row holds dispositionIcon, a second varchar(128), which is why
     * INSERT_SQL and UPDATE_SQL take two value parameters.
     */
    private static final String CREATE_TABLE_SQL =
        "create table selroriaBase.Disposition("+
        ID_COLUMN+" INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT Disposition_pk PRIMARY KEY, "+
        LABEL_COLUMN+" varchar(128), dispositionIcon VARCHAR(128) )";

    private static final String INSERT_SQL = "insert into selroriaBase.Disposition values (DEFAULT, ?, ?)";

    /**
     * IDENTITY_VAL_LOCAL() yields the identity value most recently generated by a single-row
     * insert on the current connection, so it is only meaningful right after an insert.
     */
    private static final String IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.Disposition";

    private static final String UPDATE_SQL = "update selroriaBase.Disposition set "+LABEL_COLUMN+"=?, dispositionIcon=? where "+ID_COLUMN+"=?";

    private static final String DELETE_SQL = "delete from selroriaBase.Disposition where "+ID_COLUMN+"=?";

    /**
     * Loaded rows come back in ascending id order, unlike the label order used for devices and
     * locations.
     */
    private static final String SELECT_ALL_SQL = "SELECT * FROM glynxbase.Disposition ORDER BY "+ID_COLUMN;

    public DispositionStorage(String name)
    {
        super(name);
    }

    public DispositionStorage()
    {
    }

    /** inserts the specified Disposition in the database.
     *
     * @param disposition the Disposition to insert
     */
    public void insertDisposition(DispositionImpl disposition)
    {
        execute(new DispositionInsertTask(this, true, disposition));
    }

    public void updateAll(DirtySet dispositions)
    {
        execute(new DispositionUpdateTask(this, true, dispositions));
    }

    public void loadAll(MetricsSink consumer)
    {
        execute(new DispositionSelectTask(this, false, consumer));
    }

    public void createTables()
    {
        if (!tableExists("selroriaBase", "Disposition"))
            execute(new CreateDispositionTableTask(this, true));
        setVersion("DispositionStorage", VERSION);
    }

    /** executes a task to delete the row for the specified Disposition.
     *
     * @param id Disposition Id
     */
    public void remove(int id)
    {
        execute(new DispositionDeleteTask(this, true, id));
    }

    public void loadById(int id, MetricsSink consumer)
    {
    }

    public void insert(Object disposition)
    {
        // Any object that is not a DispositionImpl throws ClassCastException here.
        insertDisposition((DispositionImpl)disposition);
    }
}
