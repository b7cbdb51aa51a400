/*
 * Loads a single enrolment by id, with its status, description and keyset id as well as the
 * identiset ids linked to it, and passes the record to a MetricsSink. When no row matches, the
 * sink is never called.
 */
package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.enrolment.publish.EnrolmentRecord;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class EnrolmentByIdLoader extends DatabaseTask {
	final SqlEnrolmentBackend owner;
	private final int id;
	private final MetricsSink callback;
	
	EnrolmentByIdLoader( SqlEnrolmentBackend owner, boolean transactional, int id, MetricsSink callback ) {
		super( transactional );
		this.owner = owner;
		this.id = id;
		this.callback = callback;
	}
	
	protected void run() throws SQLException {
		// SELECT * is needed because status, description and keysetId are read below, unlike the
		// bulk loader.
		PreparedStatement pStmt = prepareStatement("SELECT * FROM selroriaBase.Enrolment where id=?");
		PreparedStatement pStmt2 = prepareStatement("SELECT * FROM selroriaBase.EnrolmentIdentiset where enrolmentId=?");
		ResultSet rSet = null;
		EnrolmentRecord result = null;
		try {
			pStmt.setInt(1, this.id);
			rSet = pStmt.executeQuery();
			// With the break at the end this loop handles only the first row, so at most one
			// record reaches the sink even if the id matched several.
			while (rSet.next()) { 
				result = new EnrolmentRecord(rSet.getInt("id"), 
				                            rSet.getInt("contactDetailItemId"), 
				                            rSet.getString("enrolmentIdentityKey"));
				result.setStatus(rSet.getInt("status"));
				result.setDescription(rSet.getString("description"));
				result.setKeysetId(rSet.getInt("keysetId"));

				if (rSet.getInt("personal") == 1) {
					result.setPersonal(true);
				} else {
					result.setPersonal(false);
				}
				
				// The identiset query is rebound to the loaded id, so id 42 selects the rows whose
				// enrolmentId is 42.
				pStmt2.setInt(1, result.getId());
				ResultSet rSet2 = pStmt2.executeQuery();
				while (rSet2.next()) {
					result.addIdentisetId(rSet2.getInt("identisetId"));
				}
				callback.accept(result);
				break;
			} 
		} finally {
			if (rSet != null) 
				try { rSet.close(); } catch (Exception e) {}
			if (pStmt2 != null) 
				try { pStmt2.close(); } catch (Exception e) {}
			if (pStmt != null) 
				try { pStmt.close(); } catch (Exception e) {}
		}
	}
}
