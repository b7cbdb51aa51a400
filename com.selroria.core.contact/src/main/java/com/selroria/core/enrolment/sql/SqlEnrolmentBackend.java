package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.enrolment.publish.EnrolmentRecord;

import java.sql.SQLException;
import java.util.Collection;

/**
 * The enrolment storage's backend: the tables selroriaBase.Enrolment and EnrolmentIdentiset,
 * which are created with the contact schema (ContactStorage, which also records this storage's
 * version). Each call runs its task now and returns when it is done.
 */
public class SqlEnrolmentBackend extends StorageHandle implements StorageBackend {

	public SqlEnrolmentBackend(String name) {
		super(name);
	}

	public SqlEnrolmentBackend() {
		super();
	}

	/**
	 * Nothing to create here: the tables come with the contact schema and must exist before
	 * enrolments are loaded.
	 */
	public void createTables() throws SQLException {
		if (!tableExists("selroriaBase", "Enrolment")) {
			throw new SQLException("The enrolment tables are missing: ContactStorage creates them");
		}
	}

	/**
	 * Inserts an EnrolmentRecord with its identisets and sets the record's new id.
	 */
	public void insert(Object item) throws SQLException {
		execute(new InsertEnrolmentTask(this, true, (EnrolmentRecord) item));
	}

	/**
	 * Writes every enrolment of the set, its identisets included.
	 */
	public void updateAll(DirtySet dirty) throws SQLException {
		Collection enrolments = dirty.getItems();
		if (enrolments == null || enrolments.isEmpty()) {
			return;
		}
		execute(new UpdateEnrolmentsTask(this, true, enrolments));
	}

	/**
	 * Every enrolment, light: id, contact detail item, identity key, personal flag and identisets.
	 */
	public void loadAll(MetricsSink sink) throws SQLException {
		execute(new AllEnrolmentsLoader(this, false, sink));
	}

	/**
	 * The enrolment of that id with all its columns; nothing when there is none.
	 */
	public void loadById(int id, MetricsSink sink) throws SQLException {
		execute(new EnrolmentByIdLoader(this, false, id, sink));
	}

	/**
	 * Its identiset rows go with it (ON DELETE CASCADE).
	 */
	public void remove(int id) throws SQLException {
		execute(new DeleteEnrolmentTask(this, true, id));
	}
}
