/*
 * Loads every identity set, ordered by label, and passes each one to a MetricsSink. Each row is
 * turned into an IdentisetImpl by owner.readIdentiset, which runs a ReadIdentisetJob against the
 * current row. The result set is closed in the finally block, and any failure while closing it is
 * ignored.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.impl.IdentisetImpl;

import java.sql.ResultSet;
import java.sql.Statement;

import lombok.SneakyThrows;

class LoadIdentisetsJob extends StatementTask {

	final IdentisetStorage owner;
	
	/**
	 * This lookup lets each row's item ids be resolved into contact detail items.
	 */
	private final SelfContact contacts;
	
	private final MetricsSink collector;
	
	LoadIdentisetsJob( IdentisetStorage owner, boolean transactional, SelfContact contacts, MetricsSink collector) {
		super( transactional);
		this.owner = owner;
		this.contacts = contacts;
		this.collector = collector;
	}

	@Override
	@SneakyThrows
    protected void execute(Statement stmt) {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery("SELECT id, identisetLabel, attributes FROM selroriaBase.identiset ORDER BY identisetLabel");
			
			// readIdentiset reads the row the cursor is on, so it must be called once per next()
			// and before the cursor moves.
			while (rs.next()) {
				IdentisetImpl identiset = owner.readIdentiset(contacts, rs);
				collector.accept(identiset);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}

	}

}
