/*
 * Streams every row of the enrolment table, ordered by identity key, to a MetricsSink as
 * EnrolmentRecord objects. For each row a second prepared statement, rebound to that row's id,
 * collects the linked identiset ids before the record is passed on, so the sink only sees complete
 * records.
 */
package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.enrolment.publish.EnrolmentRecord;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class AllEnrolmentsLoader extends DatabaseTask {
	final SqlEnrolmentBackend owner;

	private final MetricsSink callback;
	
	AllEnrolmentsLoader( SqlEnrolmentBackend owner, boolean transactional, MetricsSink callback ) {
		super( transactional );
		this.owner = owner;
		this.callback = callback;
	}

	protected void run() throws SQLException {
		// Only id, detail item, identity key and personal are read, so status, description and
		// keyset stay unset on these records.
		PreparedStatement pStmt = prepareStatement("SELECT id, contactDetailItemId, EnrolmentIdentityKey, personal FROM selroriaBase.Enrolment ORDER BY enrolmentidentitykey");
		PreparedStatement pStmt2 = prepareStatement("SELECT * FROM selroriaBase.EnrolmentIdentiset where enrolmentId=?");
		ResultSet rSet = null;
		EnrolmentRecord result = null;
		try {
			rSet = pStmt.executeQuery();
			while (rSet.next()) { 
				result = new EnrolmentRecord(rSet.getInt("id"), 
				                             rSet.getInt("contactDetailItemId"), 
				                             rSet.getString("enrolmentIdentityKey"));
				// Any value but 1 gives false, including SQL NULL, which getInt reports as 0.
				if (rSet.getInt("personal") == 1) {
					result.setPersonal(true);
				} else {
					result.setPersonal(false);
				}
				pStmt2.setInt(1, result.getId());
				ResultSet rSet2 = pStmt2.executeQuery();
				while (rSet2.next()) {
					result.addIdentisetId(rSet2.getInt("identisetId"));
				}
				callback.accept(result);
			}		
		} finally {
			// Close failures are ignored, so an SQLException from the query is the one that
			// propagates.
			if (rSet != null) 
				try { rSet.close(); } catch (Exception e) {}
			if (pStmt2 != null) 
				try { pStmt2.close(); } catch (Exception e) {}
			if (pStmt != null) 
				try { pStmt.close(); } catch (Exception e) {}
		}
	}
}
