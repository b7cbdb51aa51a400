package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.jdbc.Migration;

import java.sql.ResultSet;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Version 14 migration that rewrites stored message payloads through the registered transformers.
 */
public class MessageMigrationV14 extends Migration {
	private static final Logger logger = Logger
			.getLogger(MessageMigrationV14.class);
	/**
	 * The schema for the message tables.
	 */
	private static final String SCHEMA_NAME = "selroriaBase";
	/**
	 * The message table.
	 */
	private static final String TABLE_NAME = "message";
	/**
	 * The column for payload (message)data in the messages table.
	 */
	private static final String PAYLOAD_COLUMN = "payload";

	/**
	 * A query for the payloads of all messages in the database.
	 */
	protected static final String SELECT_PAYLOAD_SQL = "SELECT " + PAYLOAD_COLUMN + " FROM " + SCHEMA_NAME + "." + TABLE_NAME;

	public static final String LABEL = "Migrate message data";
	/** The migration version number */
	public static final int VERSION = 14;

	public void configure() {
		setLabel(LABEL);
		setVersion(VERSION);
		setStorageName("MessageBoxStorage");
	}

	/**
	 * Migrate the data up. If necessary an xml upgraded is done.
	 * 
	 * @return true if the migration ran, false if the table is missing or
	 *         the migration failed
	 */
	public boolean migrate() {
		// Set only after execute returns, so any exception leaves the result false.
		boolean needConversion = false;
		try {
			if(tableExists(SCHEMA_NAME, TABLE_NAME)) {
				runTask(new PayloadMigrationTask(this, true));
				logger.info("Completed migrating " + TABLE_NAME + " to version " + VERSION);
				needConversion = true;
			} else {
				logger.info("No need to migrate " + TABLE_NAME + " to version " + VERSION);
			}
		} catch (Exception e) {
			logger.error("Error migrating " + TABLE_NAME + " to version " + VERSION, e);
		}
		return needConversion;
	}

	/**
	 * Perform in-place data migration on an xml payload.
	 * 
	 * @param resultSet
	 *            The result set containing the row.
	 * @param columnName
	 *            The column name of the xml payload.
	 * @return true if the payload was changed.
	 */
	@SneakyThrows
	static boolean migratePayloadColumn(ResultSet resultSet, String columnName) {
		// Transformers are keyed by column name; a column without one is left untouched and
		// reports false.
		PayloadTransformer transformer = (PayloadTransformer) PayloadTransformers.transformers.get(columnName);
		if(transformer != null) {
			String xml = resultSet.getString(columnName);
			// A NULL cell is skipped, so transformers never see null.
			if(xml != null) {
				String newXml = transformer.transform(xml);
				// a transformer hands back the same instance when nothing was changed
				if(newXml != xml) {
					// This only changes the current row of an updatable result set; the row
					// reaches the table when the caller calls updateRow.
					resultSet.updateString(columnName, newXml);
					return true;
				}
			}
		}
		return false;
	}
}
