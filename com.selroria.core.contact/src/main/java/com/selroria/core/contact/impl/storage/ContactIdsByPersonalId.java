/*
 * Looks up every contact row whose personalId exactly equals the given identifier and adds each
 * row's id to the caller's collection. The collection is left unchanged when nothing matches.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

/**
 * 
 * Finds the contact identifiers by the personal identifier of the contact.
 *
 */
class ContactIdsByPersonalId extends DatabaseTask {
	
		private final String personalIdentifier;
		private final Collection results;

		ContactIdsByPersonalId(ContactDbStorage db, boolean transactional, String personalId, Collection results) {
			super(transactional);
			this.database = db;
			this.personalIdentifier = personalId;
			this.results = results;
		}

		final ContactDbStorage database;
		
		@SneakyThrows
		protected void run() {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// Several contacts sharing one personal identifier yield one id per matching row.
				String sql = "select id from selroriaBase.contact where personalId=?";
				stmt = prepareStatement(sql);
				stmt.setString(1, personalIdentifier);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Ids are added as boxed Integer values.
					results.add(rs.getInt("id"));
				}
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
