package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.endorsement.Endorsement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Inserts the Endorsement into the database.
 * @see com.selroria.common.storage.db.jdbc.DatabaseTask
 */
class InsertEndorsementTask extends DatabaseTask {
	/** The instance that created this */
	final EndorsementTable table;
	/** The new Endorsement to insert */
	private final Endorsement endorsement;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 * @param endorsement The new Endorsement to insert
	 */
	InsertEndorsementTask(EndorsementTable table, boolean transactional, Endorsement endorsement) {
		super(transactional);
		this.table = table;
		this.endorsement = endorsement;
	}
	
	/**
	 * First the prepared statement to insert the Endorsement info.
	 * Second the prepared statement to return the auto-generated id.
	 * @see EndorsementTable#INSERT_SQL
	 * @see EndorsementTable#IDENTITY_SQL
	 */
	protected void run() throws SQLException {
		PreparedStatement insertStmt = null;
		PreparedStatement identityStmt = null;
		ResultSet rs = null;
		
		try {
			// DEFAULT fills the identity column id. The four values follow the table's order:
			// status, endorser, keysetId, contactDetailItemId.
			insertStmt = prepareStatement("insert into selroriaBase.Endorsement values (DEFAULT,?,?,?, ?)");
			insertStmt.setInt(1, endorsement.getStatus());
			insertStmt.setString(2, endorsement.getContactIdentity());
			// The keysetId column is written from getStatusCode.
			insertStmt.setInt(3, endorsement.getStatusCode());
			insertStmt.setInt(4, endorsement.getContactDetailItemId());
			insertStmt.execute();
			
			// The generated id is read back straight after the insert and stored in the
			// endorsement, which callers rely on after insert.
			identityStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.endorsement");
			rs = identityStmt.executeQuery();
			rs.next();
			endorsement.setId(rs.getInt(1));
			
		} finally {
			// Resources are closed in reverse order of opening. Close errors are ignored so they
			// cannot mask a failure from the statements.
			if (rs != null) { 
				try { rs.close(); } catch (Exception e) {}
			}
			if (identityStmt != null) { 
				try { identityStmt.close(); } catch (Exception e) {}
			}
			if (insertStmt != null) { 
				try { insertStmt.close(); } catch (Exception e) {}
			}
		}
	}
}
