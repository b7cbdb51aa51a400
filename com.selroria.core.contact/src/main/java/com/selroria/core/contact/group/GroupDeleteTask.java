/*
 * Deletes a group from the database by id: first its membership rows in groop_contact, then its
 * own row in groop. SqlGroupStorage.remove runs it.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class GroupDeleteTask extends DatabaseTask {
	final SqlGroupStorage storage;
	private final int groupId;
	
	GroupDeleteTask(SqlGroupStorage storage, boolean transactional, int groupId) {
		super(transactional);
		this.storage = storage;
		this.groupId = groupId;
	}
	
	protected void run() throws SQLException {
		PreparedStatement statement = null;
		PreparedStatement contactsStatement = null;

		try {
			// Membership rows go first so that no groop_contact row is left pointing at an id that
			// is gone from groop.
			contactsStatement = this.prepareStatement("delete from selroriaBase.groop_contact where groop_id=?");
			contactsStatement.setInt(1, this.groupId);
			contactsStatement.execute();
			if (contactsStatement != null) {
				try {
					contactsStatement.close();
				} catch (Exception e) {
				}
			}

			statement = this.prepareStatement("delete from selroriaBase.groop where id=?");
			statement.setInt(1, this.groupId);
			// An id with no matching rows deletes nothing and raises no error.
			statement.execute();
		} finally {
			if (contactsStatement != null) {
				try {
					contactsStatement.close();
				} catch (Exception e) {
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}

	}
}
