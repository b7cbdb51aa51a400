/*
 * Maps each StorageBackend operation on the Location table to a DatabaseTask run through the
 * inherited execute. Saves, label updates and deletes are transactional, and loadAll streams rows
 * to a MetricsSink without a transaction. A location row holds only an identity id and a label.
 * createTables creates the table when it is missing, then records version 1 under LocationStorage.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.cube.impl.LocationData;

/**
 * Manages the Locations table.
 */
public class LocationStorage extends StorageHandle implements StorageBackend
{
    private static final int VERSION = 1;
    private static final String ID_COLUMN = "id";
    private static final String LABEL_COLUMN = "LocationLabel";
    /**
     * Only the id and label columns exist, so INSERT_SQL binds one value and UPDATE_SQL binds the
     * label, then the id.
     */
    private static final String CREATE_TABLE_SQL =
        "create table selroriaBase.Location("+
        ID_COLUMN+" INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT Location_pk PRIMARY KEY, "+
        LABEL_COLUMN+" varchar(128) )";

    private static final String INSERT_SQL = "insert into selroriaBase.Location values (DEFAULT, ?)";

    private static final String IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.Location";

    private static final String UPDATE_SQL = "update selroriaBase.Location set "+LABEL_COLUMN+"=?where "+ID_COLUMN+"=?";
    private static final String DELETE_SQL = "delete from selroriaBase.Location where "+ID_COLUMN+"=?";
    /**
     * Rows are loaded in label order, so consumers receive locations sorted by label rather than
     * by id.
     */
    private static final String SELECT_ALL_SQL = "SELECT * FROM glynxbase.Location ORDER BY "+LABEL_COLUMN;

    public LocationStorage(String name)
    {
        super(name);
    }

    public LocationStorage()
    {
    }

    public void saveLocation(LocationData location)
    {
        execute(new InsertLocation(this, true, location));
    }

    public void updateAll(DirtySet locations)
    {
        // The whole DirtySet is passed to a single transactional task.
        execute(new UpdateLocationLabels(this, true, locations));
    }

    public void loadAll(MetricsSink consumer)
    {
        execute(new LocationSelectTask(this, false, consumer));
    }

    public void createTables()
    {
        if (!tableExists("selroriaBase", "Location"))
            execute(new LocationSchemaTask(this, true));
        setVersion("LocationStorage", VERSION);
    }

    /** executes a task to delete the row for the specified Location.
     *
     * @param id Location Id
     */
    public void remove(int id)
    {
        execute(new LocationDeleteTask(this, true, id));
    }

    public void loadById(int id, MetricsSink consumer)
    {
    }

    public void insert(Object location)
    {
        // Any object that is not a LocationData throws ClassCastException here.
        saveLocation((LocationData)location);
    }
}
