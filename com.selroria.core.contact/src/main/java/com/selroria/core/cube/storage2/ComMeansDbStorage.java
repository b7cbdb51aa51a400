/*
 * Backs communication means with the selroriaBase.ComMeans table, whose rows belong to a contact
 * and are removed with it through the cascading foreign key. Each public operation wraps its work
 * in a task object and hands it to the inherited execute. Inserts, updates, deletes and table
 * creation run as transactional tasks, and the per-contact load runs as a non-transactional one.
 * createTables has to run before the other calls so that the table exists, and it records the
 * schema version whether or not it created anything.
 */
package com.selroria.core.cube.storage2;

import java.sql.SQLException;
import java.util.Collections;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.cube.impl.ComMeansImpl;

/**
 * Database storage class for communication means.
 */
public class ComMeansDbStorage extends StorageHandle implements StorageBackend {

    /** The version of the schema. */
    private static final int VERSION = 1;

    private static final String ID_COLUMN = "id";
    private static final String UBIETY_ID_COLUMN = "ubietyId";
    private static final String IDENTITY_STRING_COLUMN = "identityString";
    private static final String CHANNEL_ID_COLUMN = "channelId";
    private static final String PRIORITY_VALUE_COLUMN = "priorityValue";
    private static final String RTP_COLUMN = "rtp";

    /**
     * contactId references contact with ON DELETE CASCADE, so deleting a contact row also deletes
     * its means, and ON UPDATE RESTRICT refuses a change to a contact key that is still
     * referenced.
     */
    private static final String CREATE_TABLE_SQL =
            "create table selroriaBase.ComMeans("
                + "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "(START WITH 1, INCREMENT BY 1) "
                + "CONSTRAINT ComMeans_pk PRIMARY KEY, "
                + "contactId INTEGER CONSTRAINT comMeans_fk "
                +"REFERENCES selroriaBase.contact ON DELETE CASCADE ON UPDATE RESTRICT, "
                + "ubietyId INTEGER, "
                + "identityString VARCHAR(256), "
                + "channelId INTEGER, "
                + "priorityValue INTEGER, "
                + "rtp INTEGER"
                + ")";

    private static final String INSERT_SQL =
            "insert into selroriaBase.ComMeans values (DEFAULT, ?, ?, ?, ?, ?, ?)";

    private static final String IDENTITY_SQL =
            "select IDENTITY_VAL_LOCAL() from selroriaBase.ComMeans";

    private static final String DELETE_SQL =
            "delete from selroriaBase.ComMeans where contactId=?";

    /**
     * Rows come back with the lowest priorityValue first, so a sink receives one contact's means
     * in priority order.
     */
    private static final String SELECT_BY_CONTACT_SQL =
            "SELECT * FROM glynxbase.ComMeans where contactId=? "
            + "ORDER BY priorityValue";


    public ComMeansDbStorage(String schemaName) {
        super(schemaName);
    }

    public ComMeansDbStorage() {
    }

    /**
     * Writes the means to its row; insert hands its means here.
     */
    public void updateComMeans(ComMeansImpl communicationsMeans) {
        execute(new UpdateComMeans(this, true, Collections.singletonList(communicationsMeans)));
    }

    /**
     * This is the only write path that passes a contact id along with the means.
     */
    public void insertComMeans(ComMeansImpl com, int contactId) throws SQLException {
        execute(new InsertComMeans(this, true, contactId, com));
    }

    /**
     * The dirty set is read once, through getItems, and the whole collection goes to one
     * transactional UpdateComMeans task, the same task type a single update uses with a
     * one-element list.
     */
    public void updateAll(DirtySet target) throws SQLException {
        execute(new UpdateComMeans(this, true, target.getItems()));
    }

    /**
     * Loads the means of one contact: the id of this backend is the contact id, as for remove.
     */
    public void loadById(int contactId, MetricsSink target) throws SQLException {
        execute(new ComMeansSelectTask(this, false, contactId, target));
    }

    public void loadAll(MetricsSink target) {
    }

    public void createTables() throws SQLException {

        // The existence check lets createTables run on every start: the create task runs only when
        // the table is absent, while the version is recorded every time.
        if (!tableExists("selroriaBase", "ComMeans")) {
            execute(new CreateComMeansTableTask(this, true));
        }

        setVersion("ComMeansStorage", VERSION);
    }

    /**
     * Deletes every means row of the contact, matched on contactId rather than on the means id.
     */
    public void remove(int contactId) throws SQLException {
        execute(new ComMeansDeleteByContactTask(this, true, contactId));
    }

    /**
     * Any object other than a ComMeansImpl fails the cast with ClassCastException, and no contact
     * id is supplied on this path.
     */
    public void insert(Object communicationsMeans) {
        updateComMeans((ComMeansImpl) communicationsMeans);
    }

}
