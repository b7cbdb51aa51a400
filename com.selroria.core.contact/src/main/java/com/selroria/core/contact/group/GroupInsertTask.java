/*
 * Inserts a groop row holding the group's label and lets the database assign the id. It then reads
 * that id back and stores it on the DefaultGroup, so later label updates and deletes can find the
 * row. SqlGroupStorage.insert runs it.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.a.a.DefaultGroup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class GroupInsertTask extends DatabaseTask {
	final SqlGroupStorage storage;
	private final DefaultGroup group;
	
	GroupInsertTask(SqlGroupStorage storage, boolean transactional, DefaultGroup group) {
		super(transactional);
		this.storage = storage;
		this.group = group;
	}
	
	protected void run() throws SQLException {
		PreparedStatement insertStatement = null;
		PreparedStatement identityStatement = null;
		ResultSet resultSet = null;
		try {
			insertStatement = this.prepareStatement("insert into selroriaBase.groop values (DEFAULT, ?)");
			insertStatement.setString(1, this.group.getLabel());
			insertStatement.execute();
			// IDENTITY_VAL_LOCAL gives the identity value most recently generated by a single-row
			// insert on the connection. The FROM clause returns that same value once per groop
			// row.
			identityStatement = this.prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.groop");
			resultSet = identityStatement.executeQuery();
			// The table holds at least the row just inserted, so a first row exists.
			resultSet.next();
			int id = resultSet.getInt(1);
			this.group.setId(id);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
				}
			}
			
			if (identityStatement != null) {
				try {
					identityStatement.close();
				} catch (Exception e) {
					;
				}
			}
			if (insertStatement != null) {
				try {
					insertStatement.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
}
