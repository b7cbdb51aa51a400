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
class SelectByIdTask extends DatabaseTask {
	/** The instance that created this */
	final EndorsementTable table;
	/** The identifier of the selected Endorsement */
	private final int id;
	/** receives the read Endorsement */
	private final MetricsSink listener;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 * @param id the identifier of the endorsement for which to search
	 * @param listener who listens for the read of the Endorsement
	 */
	SelectByIdTask(EndorsementTable table, boolean transactional, int id, MetricsSink listener) {
		super(transactional);
		this.table = table;
		this.id = id;
		this.listener = listener;
	}
	
	/**
	 * Executes the select statement on the database.
	 * @see EndorsementTable#SELECT_BY_ID_SQL
	 */
	protected void run() throws SQLException {
		PreparedStatement selectEndorsementStmt = null;
		ResultSet rs = null;
		try {
			// Literal copy of EndorsementTable.SELECT_BY_ID_SQL.
			selectEndorsementStmt = prepareStatement("SELECT * FROM selroriaBase.Endorsement where id=?");
			selectEndorsementStmt.setInt(1, id);
			rs = selectEndorsementStmt.executeQuery();
			// id is generated per row, so at most one row matches. With none, the listener is
			// never called and the caller's target keeps its defaults.
			if (rs.next()) {
				EndorsementImpl newEndorsementImpl = new EndorsementImpl();
				// Taken from the parameter, which equals the column value because the query
				// matched on it.
				newEndorsementImpl.setId(id);
				newEndorsementImpl.setStatus(rs.getInt("status"));
				newEndorsementImpl.setContactIdentity(rs.getString("endorser"));
				newEndorsementImpl.setContactDetailItemId(rs.getInt("contactDetailItemId"));
				// The keysetId column goes into statusCode, where EndorsementFiller reads it as
				// the keyset id.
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
