package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

/**
 * Finds a message by its dateStamp and uid, joined to its messagebox row, and stores it in slot 0
 * of the caller's result array. Boxes named Drafts, Outbox or Sent are excluded in the SQL, so a
 * message that matches only in those boxes leaves the slot unchanged.
 */
class LoadMessageByDateOperation extends DatabaseTask {
	
	private final long date;
	private final int uid;
	private final IMessageModel[] result;
	final MessageBoxStorage store;
	
	LoadMessageByDateOperation(MessageBoxStorage owner, boolean transactional, long date, int uid, IMessageModel[] result) {
		super(transactional);
		store = owner;
		this.date = date;
		this.uid = uid;
		this.result = result;
	}
	
	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepareStatement("select selroriaBase.message.id as id, boxId, toName, fromName, subject, dateStamp, replyId, msgschema, uid, confidence, toKey, fromKey, direction, readStatus, processedStatus, forwardStatus from selroriaBase.message, selroriaBase.messagebox where dateStamp = ? AND uid = ?  AND  selroriaBase.message.boxId = selroriaBase.messagebox.id  AND NOT (selroriaBase.messagebox.boxName='Drafts' OR  selroriaBase.messagebox.boxName='Outbox' OR  selroriaBase.messagebox.boxName='Sent')");
			stmt.setLong(1, date);
			stmt.setInt(2, uid);
			rs = stmt.executeQuery();
			// Only the first matching row is used; any further rows with the same dateStamp and
			// uid are ignored, and the owner's readMessage turns the row into a model.
			if(rs.next()){
				result[0] = store.readMessage(rs);
			}
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if(stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
