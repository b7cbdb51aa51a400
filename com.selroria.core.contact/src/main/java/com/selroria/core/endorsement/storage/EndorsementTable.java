package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.endorsement.Endorsement;

import java.sql.SQLException;

/**
 * JDB table for persisting Endorsements
 */
public class EndorsementTable extends StorageHandle {
	
	/**
	 * createTables records this under the name "EndorsementStorage" on every call, whether or not
	 * the table was created.
	 */
	private static final int SCHEMA_VERSION = 1;
	private static final String ID_COLUMN = "id";
	private static final String STATUS_COLUMN = "status";
	private static final String ENDORSER_COLUMN = "endorser";
	private static final String KEYSET_ID_COLUMN = "keysetId";
	private static final String CONTACT_DETAIL_ITEM_ID_COLUMN = "contactDetailItemId";
	
	/**
	 * INSERT_SQL fills columns by position, so the column order here matters: DEFAULT for id, then
	 * status, endorser, keysetId, contactDetailItemId. Deleting a contact detail item cascades to
	 * its endorsements. Its id cannot be updated while an endorsement references it.
	 */
	private static final String CREATE_TABLE_SQL = "create table selroriaBase.endorsement( "
			+ ID_COLUMN + " INTEGER NOT NULL "
			+ "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), "
			+ STATUS_COLUMN + " INTEGER, "
			+ ENDORSER_COLUMN + " VARCHAR(128), "
			+ KEYSET_ID_COLUMN + " INTEGER, "
			+ CONTACT_DETAIL_ITEM_ID_COLUMN + " INTEGER CONSTRAINT endorsement_fk"
			+ "\tREFERENCES selroriaBase.contactDetailItem ON DELETE CASCADE ON UPDATE RESTRICT)";
	
	/**
	 * The tasks run their own literal copies of these statements. An edit here must be repeated in
	 * the matching task.
	 */
	private static final String INSERT_SQL = "insert into selroriaBase.Endorsement values (DEFAULT,?,?,?, ?)";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM selroriaBase.Endorsement where id=?";
	private static final String SELECT_BY_CONTACT_SQL = "SELECT * FROM selroriaBase.Endorsement where contactDetailItemId=?";
	private static final String UPDATE_SQL = "update selroriaBase.Endorsement set "
			+ "status=?, endorser=?, keysetId=?, contactDetailItemID=? where id=?";
	private static final String IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.endorsement";
	private static final String DELETE_SQL = "delete from selroriaBase.Endorsement where id=?";
	
	/** Constructor.
	 * @param service passed on to the storage handle
	 */
	public EndorsementTable(String service) {
		super(service);
	}
	
	/** Constructor.
	 */
	public EndorsementTable() {
	}
	
	/**
	 * Inserts the Endorsement into the database.
	 * @param endorsement the Endorsement to insert.
	 * @throws SQLException if there is a SQL error
	 * @see InsertEndorsementTask
	 */
	public void insert(Endorsement endorsement) throws SQLException {
		// The task writes the generated id back into the endorsement, so getId is valid once this
		// returns. Writes run with transactional true; reads pass false.
		DatabaseTask insertEndorsementTask = new InsertEndorsementTask(this, true, endorsement);
		execute(insertEndorsementTask);
	}
	
	/**
	 * Selects the Endorsement from the database.
	 * @param id the id of the Endorsement to read.
	 * @param result the MetricsSink to receive the read Endorsement.
	 * @throws SQLException if there is a SQL error
	 * @see SelectByIdTask
	 */
	public void selectById(int id, MetricsSink result) throws SQLException {
		// The sink receives at most one Endorsement, and none at all when no row matches.
		DatabaseTask selectByIdTask = new SelectByIdTask(this, false, id, result);
		execute(selectByIdTask);
	}
	
	/**
	 * Selects the Endorsement from the database.
	 * @param contactDetailItemId the ContactDetailItem id of the Endorsement to read.
	 * @param result the MetricsSink to receive the read Endorsement.
	 * @throws SQLException if there is a SQL error
	 * @see SelectByContactTask
	 */
	public void selectByContactDetailItem(int contactDetailItemId, MetricsSink result) throws SQLException {
		DatabaseTask selectByContactTask = new SelectByContactTask(this, false, contactDetailItemId, result);
		execute(selectByContactTask);
	}
	
	/**
	 * Updates the Endorsement information in the database.
	 * @param endorsement the Endorsement to update in the database
	 * @throws SQLException if there is a SQL error
	 * @see UpdateEndorsementTask
	 */
	public void update(Endorsement endorsement) throws SQLException {
		DatabaseTask updateEndorsementTask = new UpdateEndorsementTask(this, true, endorsement);
		execute(updateEndorsementTask);
	}
	
	/**
	 * Creates the endorsement table if it does not exist and records the schema version
	 * @throws SQLException if there is a SQL error
	 */
	public void createTables() throws SQLException {
		// The existence check lets repeated calls skip the create, which would otherwise fail. The
		// version is set on every call.
		if (!tableExists("selroriaBase", "endorsement"))
			execute(new CreateTableTask(this, true));
		setVersion("EndorsementStorage", SCHEMA_VERSION);
	}
	
	/**
	 * Deletes the Endorsement from the database.
	 * @param id the id of the Endorsement to delete
	 * @throws SQLException if there is a SQL error
	 * @see DeleteEndorsementTask
	 */
	public void remove(int id) throws SQLException {
		DatabaseTask deleteEndorsementTask = new DeleteEndorsementTask(this, true, id);
		execute(deleteEndorsementTask);
	}
}
