package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.endorsement.Endorsement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Updates the Endorsement information stored in the database.
 * @see com.selroria.common.storage.db.jdbc.DatabaseTask
 */
class UpdateEndorsementTask extends DatabaseTask {
	/** The instance that created this */
	final EndorsementTable table;
	/** The selected Endorsement */
	private final Endorsement endorsement;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 * @param endorsement The Endorsement to update
	 */
	UpdateEndorsementTask(EndorsementTable table, boolean transactional, Endorsement endorsement) {
		super(transactional);
		this.table = table;
		this.endorsement = endorsement;
	}
	
	/**
	 * Updates the database.
	 * @see EndorsementTable#UPDATE_SQL
	 */
	protected void run() throws SQLException {
		PreparedStatement updateStmt = null;
		try {
			// Same statement as EndorsementTable.UPDATE_SQL. The parameter indexes below follow
			// its placeholder order.
			updateStmt = prepareStatement("update selroriaBase.Endorsement set status=?, endorser=?, keysetId=?, contactDetailItemID=? where id=?");
			// This is checked only with assertions enabled. Otherwise an id of 0 or less matches
			// no row, since identities start at 1, and nothing is updated.
			assert endorsement.getId() > 0;
			updateStmt.setInt(1, endorsement.getStatus());
			String contactIdentity = endorsement.getContactIdentity();
			// The endorser column is nullable, so null is bound with setNull as VARCHAR.
			if (contactIdentity == null) {
				updateStmt.setNull(2, Types.VARCHAR);
			} else {
				updateStmt.setString(2, contactIdentity);
			}
			// The keysetId column is written from getStatusCode.
			updateStmt.setInt(3, endorsement.getStatusCode());
			updateStmt.setInt(4, endorsement.getContactDetailItemId());
			updateStmt.setInt(5, endorsement.getId());
			updateStmt.execute();
			
		} finally {
			if (updateStmt != null) { 
				// Close errors are ignored so they cannot replace an exception from execute.
				try { updateStmt.close(); } catch (Exception e) {}
			}
		}
	}
}
