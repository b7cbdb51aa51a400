package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes one enrolment row; its identiset rows go with it (ON DELETE CASCADE).
 */
class DeleteEnrolmentTask extends DatabaseTask {
	final SqlEnrolmentBackend owner;
	private final int id;

	DeleteEnrolmentTask(SqlEnrolmentBackend owner, boolean transactional, int id) {
		super(transactional);
		this.owner = owner;
		this.id = id;
	}

	protected void run() throws SQLException {
		PreparedStatement delete = prepareStatement("delete from selroriaBase.Enrolment where id=?");
		delete.setInt(1, id);
		delete.executeUpdate();
	}
}
