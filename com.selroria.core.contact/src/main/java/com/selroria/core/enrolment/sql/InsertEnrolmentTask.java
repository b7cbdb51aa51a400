/*
 * Inserts the enrolment's row with its six columns, reads back the id the database generated for
 * it and stores that id on the record. It then writes one mapping row per identiset id, using that
 * id, so the record leaves this task with the same id as its stored row.
 */
package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.enrolment.publish.EnrolmentRecord;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Inserts one enrolment row and its identiset rows; the generated id is set on the record.
 */
class InsertEnrolmentTask extends DatabaseTask {
	final SqlEnrolmentBackend owner;
	private final EnrolmentRecord record;

	InsertEnrolmentTask(SqlEnrolmentBackend owner, boolean transactional, EnrolmentRecord record) {
		super(transactional);
		this.owner = owner;
		this.record = record;
	}

	protected void run() throws SQLException {
		PreparedStatement insert = prepareStatement("insert into selroriaBase.Enrolment "
				+ "(contactDetailItemId, enrolmentidentitykey, status, description, keysetId, personal) "
				+ "values (?, ?, ?, ?, ?, ?)");
		insert.setInt(1, record.getContactId());
		insert.setString(2, record.getIdentity());
		insert.setInt(3, record.getStatus());
		insert.setString(4, record.getDescription());
		insert.setInt(5, record.getKeysetId());
		// The personal flag is stored as an integer: 1 for true, 0 for false.
		insert.setInt(6, record.isPersonal() ? 1 : 0);
		insert.executeUpdate();

		// IDENTITY_VAL_LOCAL gives the identity value of the most recent insert on this
		// connection. It must be read after the insert above and before the identiset rows, which
		// need it as their enrolmentId.
		ResultSet rs = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.Enrolment").executeQuery();
		rs.next();
		record.setId(rs.getInt(1));

		PreparedStatement insertIdentiset = prepareStatement(
				"insert into selroriaBase.EnrolmentIdentiset (enrolmentId, identisetId) values (?, ?)");
		// Each element must be an Integer or the cast below throws; an empty collection leaves the
		// enrolment with no identiset rows.
		for (Iterator i = record.getIdentisetIds().iterator(); i.hasNext();) {
			insertIdentiset.setInt(1, record.getId());
			insertIdentiset.setInt(2, ((Integer) i.next()).intValue());
			insertIdentiset.executeUpdate();
		}
	}
}
