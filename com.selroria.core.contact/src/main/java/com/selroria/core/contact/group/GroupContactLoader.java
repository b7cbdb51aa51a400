/*
 * Fills a DefaultGroup's member list from the groop_contact table. It selects every contact id
 * recorded for the group's id, resolves each id through the contact storage and adds the contacts
 * found. SqlGroupStorage.readGroup runs it nested for each group row it reads.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.a.a.DefaultGroup;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class GroupContactLoader extends DatabaseTask {
	final SqlGroupStorage storage;
	private final DefaultGroup group;
	
	GroupContactLoader(SqlGroupStorage storage, boolean transactional, DefaultGroup group) {
		super(transactional);
		this.storage = storage;
		this.group = group;
	}

	/**
	 * Adds each contact listed for this group in groop_contact. It needs storage.contactStorage,
	 * which loadAll and loadById set before any group is read.
	 */
	protected void run() throws SQLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = this.prepareStatement("SELECT contact_id FROM selroriaBase.groop_contact WHERE selroriaBase.groop_contact.groop_id=?");
			statement.setInt(1, this.group.getId());
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				int contactId = resultSet.getInt("contact_id");
				try {
					Contact contact = this.storage.contactStorage.findContactById(contactId);
					// A null result is skipped, so a stored id with no matching contact adds no
					// member and raises no error.
					if(contact != null)
						this.group.addContact(contact);
				} catch (StorageException e) {
					// Wrapped because run may only throw SQLException; the StorageException stays
					// attached as the cause.
					throw new SQLException(e);
				}
			}
		} finally {
			// Close failures are swallowed so they cannot replace an exception already leaving the
			// try block.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					;
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
}
