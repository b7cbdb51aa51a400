/*
 * Inserts one IMessageModel as a new row in selroriaBase.message and writes the generated id back
 * onto the model. run binds 21 placeholders after the DEFAULT id column, serialising the payload
 * object to XML with XStreamConnector. It executes the insert, then queries IDENTITY_VAL_LOCAL()
 * to learn the new id. Both statements come from the same task connection and are closed in
 * finally.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.xstream.XStreamConnector;

import java.io.File;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class InsertMessageOperation extends DatabaseTask {

	private final IMessageModel message;
	final MessageBoxStorage store;

	InsertMessageOperation(MessageBoxStorage owner, boolean transactional, IMessageModel message) {
		super(transactional);
		store = owner;
		this.message = message;
	}

	@SneakyThrows
	protected void run() {
		PreparedStatement stmt = null;
		PreparedStatement idStmt = null;
		ResultSet rs = null;
		File file = null;
		try {
			stmt = prepareStatement("insert into selroriaBase.message values (DEFAULT,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			// IDENTITY_VAL_LOCAL returns the identity assigned by the most recent single-row
			// insert on this connection, so it has to run after stmt.execute and on the same
			// connection.
			idStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.message");


			if (MessageBoxStorage.logger.isDebugEnabled()) {
				MessageBoxStorage.logger.debug("add message to box: " + message.getBoxId());
			}

			// set args
			stmt.setInt(1, message.getBoxId());
			stmt.setString(2, message.getConfidence());
			stmt.setString(3, message.getToName());
			stmt.setString(4, message.getSubject());
			stmt.setLong(5, message.getTime());
			stmt.setInt(6, message.getReadStatus());

			if(message.getPayloadObject() != null) {
				XStreamConnector connector = XStreamConnector.getInstance();
				String xml = connector.toXml(message.getPayloadObject());
				// The XML is passed as a character stream whose length is its char count; when
				// there is no payload object the column gets a null Clob instead.
				stmt.setCharacterStream(7, new StringReader(xml), xml.length());
			} else {
				stmt.setClob(7, (Clob) null);
			}

			stmt.setInt(8, message.getUid());
			stmt.setString(9, message.getSchema());
			stmt.setString(10, message.getBpStatus().toString());
			stmt.setString(11, null);
			stmt.setString(12, null);
			// Direction is stored as 0 for INCOMING and 1 for every other direction.
			stmt.setInt(13, message.getDirection() == MessageDirection.INCOMING ? 0
					: 1);
			stmt.setInt(14, (message.isForwarded() ? 1 : 0));
			stmt.setInt(15, (message.isProcessed() ? 1 : 0));
			stmt.setInt(16, (message.canForward() ? 1 : 0));
			stmt.setString(17, MessageBoxStorage.extractDisplayName(message.getConfidence()));
			stmt.setString(18, MessageBoxStorage.extractSenderAddress(message.getToName()));
			// Only the first 1000 characters of the subject go into this column, so a 1500-char
			// subject stores chars 0 to 999; a null subject throws NullPointerException here.
			stmt.setString(19, message.getSubject().substring(0, Math.min(message.getSubject().length(), 1000)));
			stmt.setLong(20, System.currentTimeMillis());
			stmt.setString(21, message.getPayload());

			// execute
			stmt.execute();
			rs = idStmt.executeQuery();
			rs.next();
			message.setId(rs.getInt(1));
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (idStmt != null) {
				try {
					idStmt.close();
				} catch (Exception e) {
				}
			}
			if (file != null) {
				file.delete();
			}
		}
	}
}
