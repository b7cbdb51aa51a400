/*
 * Overwrites each given enrolment's row, matched by its id, with the enrolment's current values.
 * It then replaces that enrolment's identiset mappings by deleting them all and inserting the
 * current list. The three statements are prepared once and reused for every enrolment in the loop.
 */
package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.enrolment.publish.StoredEnrolment;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes the columns of each enrolment and replaces its identiset rows.
 */
class UpdateEnrolmentsTask extends DatabaseTask {
	final SqlEnrolmentBackend owner;
	private final Collection enrolments;

	UpdateEnrolmentsTask(SqlEnrolmentBackend owner, boolean transactional, Collection enrolments) {
		super(transactional);
		this.owner = owner;
		this.enrolments = enrolments;
	}

	/**
	 * Each statement is bound afresh for every enrolment, so nothing set for one enrolment carries
	 * over to the next.
	 */
	protected void run() throws SQLException {
		PreparedStatement update = prepareStatement("update selroriaBase.Enrolment set "
				+ "contactDetailItemId=?, enrolmentidentitykey=?, status=?, description=?, keysetId=?, personal=? "
				+ "where id=?");
		PreparedStatement deleteIdentisets = prepareStatement(
				"delete from selroriaBase.EnrolmentIdentiset where enrolmentId=?");
		PreparedStatement insertIdentiset = prepareStatement(
				"insert into selroriaBase.EnrolmentIdentiset (enrolmentId, identisetId) values (?, ?)");

		for (Iterator i = enrolments.iterator(); i.hasNext();) {
			StoredEnrolment enrolment = (StoredEnrolment) i.next();
			update.setInt(1, enrolment.getContactId());
			update.setString(2, enrolment.getIdentity());
			update.setInt(3, enrolment.getStatus());
			update.setString(4, enrolment.getDescription());
			update.setInt(5, enrolment.getKeysetId());
			// The personal flag is stored as 1 or 0, as on insert.
			update.setInt(6, enrolment.isPersonal() ? 1 : 0);
			// The seventh parameter is the where clause; an id with no row updates nothing.
			update.setInt(7, enrolment.getId());
			update.executeUpdate();

			// All old mappings are removed before the inserts, so the rows written are the
			// complete current list rather than a difference. For example, identisets {3, 5}
			// changed to {5, 8} end as exactly 5 and 8.
			deleteIdentisets.setInt(1, enrolment.getId());
			deleteIdentisets.executeUpdate();
			// An empty identiset list leaves the enrolment with no mapping rows.
			for (Iterator j = enrolment.getIdentisetIds().iterator(); j.hasNext();) {
				insertIdentiset.setInt(1, enrolment.getId());
				insertIdentiset.setInt(2, ((Integer) j.next()).intValue());
				insertIdentiset.executeUpdate();
			}
		}
	}
}
