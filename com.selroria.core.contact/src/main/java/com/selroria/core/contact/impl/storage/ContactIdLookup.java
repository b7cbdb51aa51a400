/*
 * Finds the contact that owns one contact detail item: run, as a database task, queries by item id
 * and writes the owning contactId into the caller's one-element array.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class ContactIdLookup extends DatabaseTask {
	
		final ContactDbStorage database;
		private final int contactDetailItemId;
		/**
		 * Single-element out parameter. Element 0 is set only when a row is found; otherwise it
		 * keeps whatever the caller put there.
		 */
		private final Integer[] contactId;

		ContactIdLookup(ContactDbStorage db, boolean transactional, int contactDetailItemId, Integer[] contactId) {
			super(transactional);
			this.database = db;
			this.contactDetailItemId = contactDetailItemId;
			this.contactId = contactId;
		}

		@SneakyThrows
		protected void run() {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				String sql = "select contactId from selroriaBase.contactDetailItem where id=?";
				stmt = prepareStatement(sql);
				stmt.setInt(1, contactDetailItemId);
				rs = stmt.executeQuery();
				// Only the first row is read, so with no matching item element 0 keeps its prior
				// value.
				if (rs.next()) {
					// A NULL contactId column reads back as 0 through getInt.
					this.contactId[0] = rs.getInt("contactId");
				}
			}
			finally {
				// Close failures are swallowed so they cannot replace an exception thrown by the
				// query.
				if (rs != null) {
					try {
						rs.close();
					}
					catch (Exception e) {
					}
					rs = null;
				}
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
