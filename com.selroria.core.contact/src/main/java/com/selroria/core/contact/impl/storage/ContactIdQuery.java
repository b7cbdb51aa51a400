/*
 * Runs caller-supplied SQL with one or two string parameters. A ContactIdPair is appended to the
 * caller's collection for each result row.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.ContactIdPair;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

/**
 * 
 * Runs the given query and collects the resulting {@link ContactIdPair}s.
 *
 */
class ContactIdQuery extends DatabaseTask {
	
		private final String sql;
		private final String firstParam;
		private final String secondParam;
		private final Collection results;

		ContactIdQuery(ContactDbStorage db, boolean transactional, String sql,
				String firstParam, String secondParam, Collection results) {
			super(transactional);
			this.database = db;
			this.sql = sql;
			this.firstParam = firstParam;
			this.secondParam = secondParam;
			this.results = results;
		}

		final ContactDbStorage database;
		
		@SneakyThrows
		protected void run() {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = prepareStatement(sql);
				// firstParam always binds to the first placeholder. secondParam binds to the
				// second only when it is non-null, so the SQL needs exactly as many placeholders
				// as there are non-null parameters.
				int i = 1;
				stmt.setString(i ++, firstParam);
				if (secondParam != null) {
					stmt.setString(i ++, secondParam);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					// The SQL must return columns named contactId and id; they become the pair's
					// first and second values, in that order.
					results.add(new ContactIdPair(rs.getInt("contactId"), rs.getInt("id")));
				}
			}
			finally {
				if (rs != null) {
					try {
						rs.close();
					}
					catch (Exception e) {
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					}
					catch (Exception e) {
					}
				}
			}
		}

};
