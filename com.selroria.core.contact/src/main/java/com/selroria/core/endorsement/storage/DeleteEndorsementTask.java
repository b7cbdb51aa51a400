package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Removes the Endorsement from the database.
 * @see com.selroria.common.storage.db.jdbc.DatabaseTask
 */
class DeleteEndorsementTask extends DatabaseTask {
	/** The instance that created this */
	final EndorsementTable table;
	/** The identifier of the Endorsement to delete */
	private final int id;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 * @param id The identifier of the Endorsement to delete
	 */
	DeleteEndorsementTask(EndorsementTable table, boolean transactional, int id) {
		super(transactional);
		this.table = table;
		this.id = id;
	}
	
	/**
	 * Executes the delete statement on the database.
	 * @see EndorsementTable#DELETE_SQL
	 */
	protected void run() throws SQLException {
		PreparedStatement deleteEndorsementStmt = null;
		try {
			// Literal copy of EndorsementTable.DELETE_SQL. An id with no row is not an error;
			// nothing is deleted.
			deleteEndorsementStmt = prepareStatement("delete from selroriaBase.Endorsement where id=?");
			deleteEndorsementStmt.setInt(1, id);
			deleteEndorsementStmt.execute();
		} finally {
			if (deleteEndorsementStmt != null) { 
				// Close failures are swallowed so they cannot mask an exception from execute.
				try { deleteEndorsementStmt.close(); } catch (Exception e) {}
			}
		}
	}
}
