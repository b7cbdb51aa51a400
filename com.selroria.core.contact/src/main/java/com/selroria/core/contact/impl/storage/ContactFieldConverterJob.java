/*
 * Database task that walks every contact detail item row through an updatable cursor and rewrites
 * stored values in place. The data column goes through the converter chosen by contactFieldId, and
 * the description column goes through the notes converter. A row is updated only when either
 * converter returns a different instance. Changed rows are counted, and the connection commits
 * after every 200 of them.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.impl.conversion.ConverterFacade;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * Converts the stored data and description of every contact detail item,
 * committing after each batch of updated rows.
 *
 */
class ContactFieldConverterJob extends DatabaseTask {

	final ContactDetailOrgMigration owner;
	private static final int RECORDBATCHSIZE = 200;

	ContactFieldConverterJob(ContactDetailOrgMigration migration, boolean transactional) {
		super(transactional);
		this.owner = migration;
	}

	@Override
	@SneakyThrows
	protected void run() {
		String sql = "SELECT contactFieldId, data, description FROM selroriaBase.contactDetailItem";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A forward-only, updatable cursor lets updateString and updateRow write through it
			// without separate UPDATE statements.
			stmt = prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			rs = stmt.executeQuery();

			int noInQueue = 0;
			while (rs.next()) {
				boolean changed = false;
				
				String contactFieldId = rs.getString("contactFieldId");
				String data = rs.getString("data");
				// Skips the literal text <null> as well as SQL NULL.
				if (data != null && !"<null>".equals(data)) {
					String converted = ConverterFacade.convertByType(contactFieldId, data);
					// Reference comparison: types without a converter come back as the same
					// instance, so those rows stay untouched.
					if (converted != data) {
						rs.updateString("data", converted);
						changed = true;
					}
				}
				String description = rs.getString("description");
				if (description != null && !"<null>".equals(description)) {
					String converted = ConverterFacade.convertNotes(description);
					// Any result other than the same instance is written back. A failure gives back
					// the same instance.
					if (converted != description) {
						rs.updateString("description", converted);
						changed = true;
					}
				}
				if (changed) {
					rs.updateRow();
					noInQueue ++;
				}

				// Example: the 200th changed row triggers a commit and the count restarts at zero.
				// Unchanged rows never add to the count.
				if (noInQueue >= RECORDBATCHSIZE) {
					noInQueue = 0;
					stmt.getConnection().commit();
				}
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

}
