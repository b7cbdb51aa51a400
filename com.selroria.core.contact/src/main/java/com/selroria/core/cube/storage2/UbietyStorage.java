/*
 * Maps each StorageBackend operation for the Ubiety table onto a task object that has this handle
 * as owner and is given to the inherited execute(). Inserts, updates, deletes and table creation
 * use transactional true, while loadAll uses false. createTables has to run first on a new
 * database. The other tasks need the table, and the table's foreign keys need Location and
 * Disposition to exist.
 */
package com.selroria.core.cube.storage2;

/**
 * Queues SQL tasks for selroriaBase.Ubiety. Each public method submits a task rather than running SQL
 * directly.
 */
public class UbietyStorage
    extends com.selroria.common.storage.db.jdbc.StorageHandle
    implements com.selroria.common.storage.backend.StorageBackend
{
    private static final int SCHEMA_VERSION = 1;
    private static final String ID_COLUMN = "id";
    private static final String LOCATION_ID_COLUMN = "locationId";
    private static final String DISPOSITION_ID_COLUMN = "dispositionId";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String CREATE_TABLE_SQL = "create table selroriaBase.Ubiety(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT Ubiety_pk PRIMARY KEY, locationId INTEGER CONSTRAINT location_fk REFERENCES selroriaBase.location ON DELETE CASCADE ON UPDATE RESTRICT, dispositionId INTEGER CONSTRAINT disposition_fk REFERENCES selroriaBase.disposition ON DELETE CASCADE ON UPDATE RESTRICT, description VARCHAR(256))";
    private static final String INSERT_SQL = "insert into selroriaBase.Ubiety values (DEFAULT, ?, ?, ?)";
    private static final String IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.Ubiety";
    private static final String UPDATE_SQL = "update selroriaBase.Ubiety set locationId=?, dispositionid=?, description=? where id=?";
    private static final String DELETE_SQL = "delete from selroriaBase.Ubiety where id=?";
    private static final String SELECT_ALL_SQL = "SELECT * FROM glynxbase.Ubiety ORDER BY id";
    /**
     * True when assertions are disabled for this class. UbietyUpdateTask reads it to decide
     * whether to check ids, acting like an assert statement.
     */
    static final boolean assertionsOff = !com.selroria.core.cube.storage2.UbietyStorage.class.desiredAssertionStatus();
    
    public UbietyStorage(String sid)
    {
        super(sid);
    }
    
    public UbietyStorage()
    {
    }
    
    public void save(com.selroria.core.cube.impl.DispositionImpl2 entry)
    {
        execute(new UbietyInsertTask(this, true, entry));
    }
    
    public void updateAll(com.selroria.common.storage.backend.DirtySet flushPass)
    {
        execute(new UbietyUpdateTask(this, true, flushPass));
    }
    
    public void loadAll(com.selroria.common.storage.backend.MetricsSink consumer)
    {
        execute(new UbietyLoader(this, false, consumer));
    }
    
    /**
     * The table is created only if missing, but the schema version is recorded on every call, so
     * calling it again does not recreate the table.
     */
    public void createTables()
    {
        if (!tableExists("selroriaBase", "Ubiety"))
        execute(new CreateUbietyTableTask(this, true));
        setVersion("UbietyStorage", SCHEMA_VERSION);
    }
    
    /**
     * The key is the row id; an id with no row deletes nothing.
     */
    public void remove(int key)
    {
        execute(new UbietyDeleteTask(this, true, key));
    }
    
    public void loadById(int id, com.selroria.common.storage.backend.MetricsSink consumer)
    {
    }
    
    /**
     * The argument must be a DispositionImpl2, otherwise the cast throws ClassCastException.
     */
    public void insert(Object base)
    {
        save((com.selroria.core.cube.impl.DispositionImpl2)base);
    }
}
