/*
 * Stores groups in the selroriaBase schema by running task objects. Inserts, label updates,
 * deletes and schema creation each run one task from this package, and membership rows are read
 * and rewritten by tasks run nested inside other tasks. loadAll and loadById first fetch the
 * contact storage that membership loading resolves ids against.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.a.a.DefaultGroup;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SqlGroupStorage extends StorageHandle implements StorageBackend {
    /**
     * Every createTables call records this under "GroupStorage", whether or not it created tables.
     */
    private static final int SCHEMA_VERSION = 1;
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LABEL = "groopLabel";
    private static final String COLUMN_CONTACT_ID = "contact_id";

    /**
     * The task classes hold their own copies of this SQL, so editing a constant here does not
     * change what they run.
     */
    private static final String SQL_CREATE_GROUP_TABLE = "create table selroriaBase.groop(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT groop_pk PRIMARY KEY, groopLabel varchar(128))";
    private static final String SQL_CREATE_GROUP_CONTACT_TABLE = "create table selroriaBase.groop_contact (groop_id INTEGER NOT NULL, contact_id INTEGER NOT NULL )";

    private static final String SQL_INSERT_GROUP = "insert into selroriaBase.groop values (DEFAULT, ?)";
    private static final String SQL_INSERT_GROUP_CONTACT = "insert into selroriaBase.groop_contact values (?,?)";
    private static final String SQL_UPDATE_GROUP_LABEL = "update selroriaBase.groop set groopLabel=? where id=?";
    private static final String SQL_SELECT_IDENTITY = "select IDENTITY_VAL_LOCAL() from selroriaBase.groop";

    /**
     * Rows come sorted by label.
     */
    private static final String SQL_SELECT_ALL_GROUPS = "SELECT * FROM selroriaBase.groop ORDER BY groopLabel";
    private static final String SQL_SELECT_GROUP_CONTACTS = "SELECT contact_id FROM selroriaBase.groop_contact WHERE selroriaBase.groop_contact.groop_id=?";

    private static final String SQL_DELETE_GROUP = "delete from selroriaBase.groop where id=?";
    private static final String SQL_DELETE_GROUP_CONTACTS = "delete from selroriaBase.groop_contact where groop_id=?";

    /**
     * Set by loadAll and loadById before loading; GroupContactLoader resolves member ids through
     * it.
     */
    ContactManager contactStorage;

    public SqlGroupStorage( String schema ) {
        super( schema );
    }

    public SqlGroupStorage() {
    }

    public void insertGroup( DefaultGroup g ) throws SQLException {
        execute( new GroupInsertTask( this, true, g ) );
    }

    /**
     * One task writes every group the DirtySet yields. It reads the set once, which clears the
     * dirty flags in GroupStorage.
     */
    public void updateAll( DirtySet gp ) throws SQLException {
        execute( new GroupLabelUpdateTask( this, true, gp ) );
    }

    /**
     * Runs nested inside the label update task that calls it, and replaces every membership row of
     * the group.
     */
    void updateContacts( DatabaseTask operation, ContactGroup group ) throws SQLException {
        int groupId = group.getId();
        executeNested( new GroupContactsUpdateTask( this, true, groupId, group ) );
    }

    /**
     * A failed lookup is rethrown as ParseException, which GroupStorage.reload reports as
     * Storage.ParseException.
     */
    public void loadAll( MetricsSink gs ) throws SQLException, ParseException {
        try {
            this.contactStorage = (ContactManager)StorageLocator.getStorage( "ContactStorage" );
        } catch ( StorageException e) {
           throw new ParseException( e );
        }

        execute( new GroupLoader( this, false, gs ) );
    }

    /**
     * Reads the label and id from the current row, then fills the members through a nested
     * GroupContactLoader, which needs contactStorage set.
     */
    final DefaultGroup readGroup( ResultSet rs ) throws SQLException {
        DefaultGroup group = new DefaultGroup();
        group.setLabelValue( rs.getString( COLUMN_LABEL ) );
        group.setId( rs.getInt( COLUMN_ID ) );
        executeNested( new GroupContactLoader( this, false, group ) );

        return group;
    }

    /**
     * Only groop is checked. When it is missing, GroupSchemaCreator builds both tables and the
     * seed rows.
     */
    public void createTables() throws SQLException {
        if ( !tableExists( "selroriaBase", "groop" ) ) { //check if the group table exists
            execute( new GroupSchemaCreator( this, true ) ); //create schema
        }
        setVersion( "GroupStorage", SCHEMA_VERSION ); //update schema version
    }

    /**
     * Hands the group of that id, with its members, to the sink; nothing when there is no such
     * group.
     */
    public void loadById( int groupId, MetricsSink gs ) throws SQLException {
        // Unlike in loadAll, a failed lookup here is not wrapped.
        this.contactStorage = (ContactManager)StorageLocator.getStorage( "ContactStorage" );
        execute( new GroupByIdLoader( this, false, groupId, gs ) );
    }

    /**
     * o must be a DefaultGroup; its id is set from the database after the insert.
     */
    public void insert( Object o ) throws SQLException {
        DefaultGroup g = (DefaultGroup) o ;
        insertGroup( g );
    }

    /**
     * Membership rows are deleted before the group row, as GroupDeleteTask does it.
     */
    public void remove( int groupId ) throws SQLException {
        execute( new GroupDeleteTask( this, true, groupId ) );
    }
}
