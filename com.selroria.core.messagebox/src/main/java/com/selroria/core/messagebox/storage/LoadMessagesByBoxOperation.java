/*
 * Selects the columns a message model needs for every message in one box and hands the prepared
 * statement to the owner's executeMessageQuery, which runs it and feeds the rows to the
 * MessageCollector2 mapper. This class only binds the box id and closes the statement afterwards.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class LoadMessagesByBoxOperation extends DatabaseTask {
	
	private final int boxId;
	private final MessageCollector2 rowMapper;
	final MessageBoxStorage store;
	
	LoadMessagesByBoxOperation(MessageBoxStorage owner, boolean transactional, int boxId, MessageCollector2 rowMapper) {
		super(transactional);
		store = owner;
		this.boxId = boxId;
		this.rowMapper = rowMapper;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		try {
			stmt = prepareStatement("select id, boxId, toName, fromName, subject, dateStamp, replyId, msgschema, uid, confidence, toKey, fromKey, direction, readStatus, processedStatus, forwardStatus from selroriaBase.message where boxId = ?");
			stmt.setInt(1, boxId);
			store.executeMessageQuery(this, stmt, rowMapper);
		} finally {
			if(stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
