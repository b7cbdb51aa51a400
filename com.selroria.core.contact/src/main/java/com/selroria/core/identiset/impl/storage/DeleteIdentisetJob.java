/*
 * Deletes one identity set from the database using a plain statement. It removes the identiset row
 * by id and then every mapping row that links that id to contact items.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

import lombok.SneakyThrows;

class DeleteIdentisetJob extends StatementTask {

	final IdentisetStorage owner;
	
	private final int id;
	
	/**
	 * The id is appended directly into the SQL text.
	 */
	DeleteIdentisetJob( IdentisetStorage owner, boolean transactional, int id) {
		super( transactional);
		this.owner = owner;
		this.id = id;
	}

	@Override
	@SneakyThrows
    protected void execute(Statement stmt) {
		stmt.execute(new StringBuilder().append("delete from selroriaBase.identiset where id=").append(id).toString());
		stmt
				.execute(new StringBuilder()
						.append("delete from selroriaBase.identiset_identisetContactItem where identiset_id=").append(id)
						.toString());
	}

}
