/*
 * Inserts one contact row, then reads back the identity value the database generated and stores it
 * on the Contact with setId. The id column uses DEFAULT so that the database assigns it. The
 * follow-up query relies on IDENTITY_VAL_LOCAL, which reports the last identity assigned in the
 * current connection, so the read must follow the insert.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.impl.Contact;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * 
 * Inserts the {@link Contact} into the contact database
 * and sets the database-assigned id on the object.
 *
 */
class ContactInsertJob extends DatabaseTask {

		private final Contact contact;
		final ContactDbStorage database;

		ContactInsertJob(ContactDbStorage database, boolean transactional, Contact c) {
			super(transactional);
			this.database = database;
			contact = c;
		}

		@SneakyThrows
		protected void run() {
			PreparedStatement stmt = null;
			try {
				String sql = "insert into selroriaBase.contact" + 
					" (id, " + 
					"personalId, " + 
					"isSelf, " +
					"linkedIdentityKey, " +
					"customInvitation, " +
					"sentInvitation, " +
					"notes" +
					") VALUES (" +
						"DEFAULT, " +
						"?, " + // personalIdentifier
						"?, " + // isSelf / short type
						"?, " + // linkedIdentityKey
						"?, " + // customInvitation
						"?, " + // sentInvitation
						"?)"; // notes
				
				stmt = prepareStatement(sql);
				String personalIdentifier = contact.getPersonalIdentifier();
				if (personalIdentifier == null) {
					stmt.setNull(1, Types.VARCHAR);
				}
				else {
					// Longer identifiers are cut to MAX_NAME_LENGTH. For example, a 300-character
					// identifier is stored as its first 255 characters.
					stmt.setString(1, personalIdentifier.length() <= ContactStorage.MAX_NAME_LENGTH? personalIdentifier: personalIdentifier.substring(0, ContactStorage.MAX_NAME_LENGTH));
				}
				// A SelfContact stores SELF_TYPE (254) in isSelf; any other contact stores
				// DEFAULT_TYPE (0).
				stmt.setShort(2, contact instanceof SelfContact? ContactStorage.SELF_TYPE : ContactStorage.DEFAULT_TYPE);
				// linkedIdentityKey and customInvitation always start as NULL, and sentInvitation
				// starts as DEFAULT_TYPE.
				stmt.setNull(3, Types.VARCHAR);
				stmt.setNull(4, Types.VARCHAR);
				
				stmt.setShort(5, ContactStorage.DEFAULT_TYPE);
				
				// The notes column receives the contact's owner value, or NULL when there is none.
				String owner = contact.getOwner();
				if (owner == null) {
					stmt.setNull(6, Types.LONGVARCHAR);
				}
				else {
					stmt.setString(6, owner);
				}
				stmt.execute();
			}
			finally {
				if (stmt != null) {
					try {
						stmt.close();
					}
					catch (Exception e) {
					}
					stmt = null;
				}
			}
			
			try {
				String sql = "select IDENTITY_VAL_LOCAL() from selroriaBase.contact";
				stmt = prepareStatement(sql);
				ResultSet rs = null;
				try {
					rs = stmt.executeQuery();
					// The new id is read from the first column of the first row.
					rs.next();
					int id = rs.getInt(1);
					contact.setId(id);
				}
				finally {
					if (rs != null) {
						try {
							rs.close();
						}
						catch (Exception e) {
						}
						rs = null;
					}
				}
			}
			finally {
				if (stmt != null) {
					try {
						stmt.close();
					}
					catch (Exception e) {
					}
					stmt = null;
				}
			}
		}
};
