/*
 * Maps each StorageBackend operation on the device table to a DatabaseTask handed to the inherited
 * execute. Inserts, bulk updates, deletes and schema creation run as transactional tasks, while
 * loadAll runs non-transactionally and streams rows to a MetricsSink. createTables creates the
 * table only when it is missing, but it records the version under the name DeviceStorage on every
 * call.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.cube.impl.DeviceData;

/**
 * Manages the Devices table.
 */
public class DeviceTableStorage extends StorageHandle implements StorageBackend
{
    /**
     * Version number that createTables records for this storage.
     */
    private static final int VERSION = 1;
    private static final String ID_COLUMN = "id";
    private static final String LABEL_COLUMN = "deviceLabel";
    private static final String TYPE_COLUMN = "deviceType";
    /**
     * Identity ids start at 1 and rise by 1, so a generated id is never 0 or negative.
     */
    private static final String CREATE_TABLE_SQL =
        "create table selroriaBase.device("+
        ID_COLUMN+" INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT device_pk PRIMARY KEY, "+
        LABEL_COLUMN+" varchar(128), "+TYPE_COLUMN+" INTEGER)";

    /**
     * DEFAULT fills the identity column; the two parameters follow column order, label then type.
     */
    private static final String INSERT_SQL = "insert into selroriaBase.device values (DEFAULT, ?, ?)";

    private static final String IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.device";

    private static final String UPDATE_SQL = "update selroriaBase.device set "+LABEL_COLUMN+"=?, "+TYPE_COLUMN+"=?"+" where "+ID_COLUMN+"=?";
    private static final String DELETE_SQL = "delete from selroriaBase.device where "+ID_COLUMN+"=?";
    private static final String SELECT_ALL_SQL = "SELECT * FROM glynxbase.device ORDER BY "+LABEL_COLUMN;

    public DeviceTableStorage(String name)
    {
        super(name);
    }

    public DeviceTableStorage()
    {
    }

    public void saveDevice(DeviceData device)
    {
        execute(new InsertDevice(this, true, device));
    }

    public void updateAll(DirtySet devices)
    {
        execute(new UpdateDevices(this, true, devices));
    }

    public void loadAll(MetricsSink consumer)
    {
        execute(new DeviceSelectTask(this, false, consumer));
    }

    public void createTables()
    {
        if (!tableExists("selroriaBase", "Device"))
            execute(new DeviceSchemaTask(this, true));
        // This runs even when the table already existed, so the stored version is refreshed on
        // each call.
        setVersion("DeviceStorage", VERSION);
    }

    /** executes a task to delete the row for the specified Device.
     *
     * @param id Device Id
     */
    public void remove(int id)
    {
        execute(new DeviceDeleteTask(this, true, id));
    }

    public void loadById(int id, MetricsSink consumer)
    {
    }

    public void insert(Object device)
    {
        // Any object that is not a DeviceData throws ClassCastException here.
        saveDevice((DeviceData)device);
    }
}
