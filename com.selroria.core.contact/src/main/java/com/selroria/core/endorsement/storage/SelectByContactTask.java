package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.endorsement.impl.EndorsementImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the Endorsement from the database.
 * @see com.selroria.common.storage.db.jdbc.DatabaseTask
 */
class SelectByContactTask extends DatabaseTask {
	/** The instance that created this */
	final EndorsementTable table;
	/** The ContactDetailItem id of the selected Endorsement */
	private final int contactDetailItemId;
	/** receives the read Endorsement */
	private final MetricsSink listener;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 * @param contactDetailItemId the ContactDetailItem id for which to search
	 * @param listener who listens for the read of the Endorsement
	 */
	SelectByContactTask(EndorsementTable table, boolean transactional, int contactDetailItemId, MetricsSink listener) {
		super(transactional);
		this.table = table;
		this.contactDetailItemId = contactDetailItemId;
		this.listener = listener;
	}
	
	/**
	 * Executes the select statement on the database.
	 * @see EndorsementTable#SELECT_BY_CONTACT_SQL
	 */
	protected void run() throws SQLException {
		
		PreparedStatement selectEndorsementStmt = null;
		ResultSet rs = null;
		try {
			// Literal copy of SELECT_BY_CONTACT_SQL.
			selectEndorsementStmt = prepareStatement("SELECT * FROM selroriaBase.Endorsement where contactDetailItemId=?");
			selectEndorsementStmt.setInt(1, contactDetailItemId);
			rs = selectEndorsementStmt.executeQuery();
			// Only the first row is passed on. With no ORDER BY, which row that is is not fixed
			// when several share the item. With no row, the listener is never called.
			if (rs.next()) {
				EndorsementImpl newEndorsementImpl = new EndorsementImpl();
				newEndorsementImpl.setId(rs.getInt("id"));
				newEndorsementImpl.setStatus(rs.getInt("status"));
				newEndorsementImpl.setContactIdentity(rs.getString("endorser"));
				newEndorsementImpl.setContactDetailItemId(rs.getInt("contactDetailItemId"));
				// The keysetId column goes into statusCode, where the fillers read it back as the
				// keyset id.
				newEndorsementImpl.setStatusCode(rs.getInt("keysetId"));
				listener.accept(newEndorsementImpl);
			}
		} finally {
			// The result set is closed before its statement, and close errors are ignored.
			if (rs != null) { 
				try { rs.close(); } catch (Exception e) {}
			}
			if (selectEndorsementStmt != null) { 
				try { selectEndorsementStmt.close(); } catch (Exception e) {}
			}
		}
	}
}
