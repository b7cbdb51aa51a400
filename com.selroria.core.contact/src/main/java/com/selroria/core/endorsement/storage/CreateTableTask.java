package com.selroria.core.endorsement.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the Selroria Endorsement table in the database.
 * @see com.selroria.common.storage.db.jdbc.StatementTask
 */
class CreateTableTask extends StatementTask {
	/** The instance that created this */
	final EndorsementTable table;
	
	/**
	 * @param table The instance that created this
	 * @param transactional passed on to the task
	 */
	CreateTableTask(EndorsementTable table, boolean transactional) {
		super(transactional);
		this.table = table;
	}
	
	/**
	 * Runs the create table statement on the database.
	 * @param createTableStmt A Statement used to create the table
	 * @throws SQLException if there is a SQL error
	 * @see EndorsementTable#CREATE_TABLE_SQL
	 */
	protected void execute(Statement createTableStmt) throws SQLException {
		// Must match EndorsementTable.CREATE_TABLE_SQL. Its column order fixes the positional
		// insert in InsertEndorsementTask. Creating an existing table fails, which is why
		// createTables checks tableExists first.
		createTableStmt.execute("create table selroriaBase.endorsement( id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), status INTEGER, endorser VARCHAR(128), keysetId INTEGER, contactDetailItemId INTEGER CONSTRAINT endorsement_fk\tREFERENCES selroriaBase.contactDetailItem ON DELETE CASCADE ON UPDATE RESTRICT)");
	}
}
