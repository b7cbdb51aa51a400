/*
 * Inserts one identity set row holding its label and attributes XML, then reads back the id the
 * database generated and stores it on that same set. The insert is prepared on the connection of
 * the task's statement, and the read-back query runs on the statement itself. Both the result set
 * and the prepared statement are closed in the finally block.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.identiset.impl.IdentisetImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import lombok.SneakyThrows;

class InsertIdentisetJob extends StatementTask {

	final IdentisetStorage owner;

	private final IdentisetImpl identiset;

	InsertIdentisetJob(IdentisetStorage owner, boolean transactional, IdentisetImpl identiset) {
		super( transactional);
		this.owner = owner;
		this.identiset = identiset;
	}

	@Override
	@SneakyThrows
    protected void execute(Statement stmt) {

		ResultSet rs = null;
		PreparedStatement insert = null;
		try {
			// DEFAULT lets the database generate the id; the two parameters fill label and
			// attributes in column order.
			insert = stmt.getConnection().prepareStatement("insert into selroriaBase.identiset values (DEFAULT, ?, ?)");
			// String.valueOf turns a null label into the text "null" rather than SQL NULL.
			insert.setString(1, String.valueOf(identiset.getLabel()));
			insert.setString(2, identiset.getAttributes().toXml());
			insert.execute();

			// get back the inserted value;
			rs = stmt.executeQuery("select IDENTITY_VAL_LOCAL() from selroriaBase.identiset");
			rs.next();
			// Once execute returns, the caller's set instance carries the database id.
			identiset.setId(rs.getInt(1));

		} finally {
			// Close failures are swallowed, so they cannot replace an exception thrown by the
			// insert or the query.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (insert != null) {
				try {
					insert.close();
				} catch (Exception e) {
				}
			}
		}

	}

}
