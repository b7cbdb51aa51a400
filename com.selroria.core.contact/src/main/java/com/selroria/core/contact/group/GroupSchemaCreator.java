/*
 * Creates the groop and groop_contact tables and seeds three default groups.
 * SqlGroupStorage.createTables runs it only when the groop table is missing.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.SQLException;
import java.sql.Statement;

class GroupSchemaCreator extends StatementTask {
	final SqlGroupStorage storage;
	
	GroupSchemaCreator(SqlGroupStorage storage, boolean transactional) {
		super(transactional);
		this.storage = storage;
	}
	
	/**
	 * Runs only when selroriaBase.groop is missing. Identity starts at 1, so the three seed groups
	 * get ids 1, 2 and 3 on a fresh table.
	 */
	protected void execute(Statement statement) throws SQLException {
		statement.execute("create table selroriaBase.groop(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT groop_pk PRIMARY KEY, groopLabel varchar(128))");
		// Membership rows hold only the two ids and the schema ties them to nothing, so deleting a
		// group must clear groop_contact itself, as GroupDeleteTask does.
		statement.execute("create table selroriaBase.groop_contact (groop_id INTEGER NOT NULL, contact_id INTEGER NOT NULL )");
		statement.execute("insert into selroriaBase.groop values (DEFAULT, \'Velora Community\')");
		statement.execute("insert into selroriaBase.groop values (DEFAULT, \'Work\')");
		statement.execute("insert into selroriaBase.groop values (DEFAULT, \'Friends and Family\')");
	}
}
