/*
 * Inserts one audience row and copies the generated key back onto the AudienceImpl. DEFAULT fills
 * the first column, then come the label, entity name and contact detail item id, followed by the
 * fixed values 0, 0, 0 and an empty string. IDENTITY_VAL_LOCAL() then gives the identity value
 * just generated on this connection.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class InsertAudienceTask extends DatabaseTask {

	final AudienceStore owner;
	
	private final AudienceImpl audience;

	InsertAudienceTask(AudienceStore store, boolean transactional, AudienceImpl audience) {
		super(transactional);
		this.owner = store;
		this.audience = audience;
	}

	@SneakyThrows
	protected void run() {
		PreparedStatement minsert = null;
		PreparedStatement mivallocal = null;
		ResultSet mvlres = null;
		try {
			minsert = this
					.prepareStatement("insert into selroriaBase.audience values (DEFAULT, ?, ?, ?, ?, ?, ?, ?)");
			minsert.setString(1, audience.getLabel());
			minsert.setString(2, audience.getEntityName());
			minsert.setInt(3, audience.getContactDetailItemId());
			minsert.setInt(4, 0);
			minsert.setInt(5, 0);
			minsert.setInt(6, 0);
			minsert.setString(7, "");
			minsert.execute();
			mivallocal = this.prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.audience");
			mvlres = mivallocal.executeQuery();
			// Only the first result row is read.
			mvlres.next();
			int newid = mvlres.getInt(1);
			audience.setId(newid);
		} finally {
			// Resources close in reverse order of opening, and close failures are swallowed so
			// that one failure does not skip the rest.
			if (mvlres != null)
				try {
					mvlres.close();
				} catch (Exception e) {
				}
			if (mivallocal != null)
				try {
					mivallocal.close();
				} catch (Exception e) {
				}
			if (minsert != null)
				try {
					minsert.close();
				} catch (Exception e) {
				}
		}
	}
}
