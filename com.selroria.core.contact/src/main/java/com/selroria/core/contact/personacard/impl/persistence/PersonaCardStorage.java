/*
 * Database backend for persona cards, which runs its database work as task objects passed to the
 * inherited execute. Cards live in selroriaBase.PersonaCard and their group ids live one per row
 * in selroriaBase.PersonaCardIdentity, whose rows are deleted with their card through a cascading
 * foreign key. Card loads pass transactional false, while writes and the image read pass true.
 * createTables runs the schema task only when the card table is missing and records the schema
 * version on every call.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;

import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class PersonaCardStorage
extends StorageHandle 
implements StorageBackend {

	private static final int SCHEMA_VERSION = 1;
	private static final String ID = "id";
	private static final String CONTACT_ID = "contactId";
	private static final String LABEL = "label";
	private static final String ITEMID = "itemId"; 
	private static final String COLOUR_HASH = "colourHash";
	private static final String IMAGE_DATA = "imageData";
	/**
	 * contactId references selroriaBase.contact with ON DELETE CASCADE, so deleting a contact also
	 * deletes its persona cards.
	 */
	private static final String CREATE_PERSONA_TABLE = 
		"create table selroriaBase.PersonaCard (" + 
			"id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT personacard_pk PRIMARY KEY, " + 
			"contactId INTEGER CONSTRAINT persona_fk\tREFERENCES selroriaBase.contact ON DELETE CASCADE ON UPDATE RESTRICT, " +
			"label VARCHAR(128), " +
			"colourHash INTEGER, " +
			"imageData BLOB)";
			
	/**
	 * DEFAULT fills the generated id; the four markers follow column order contactId, label,
	 * colourHash, imageData.
	 */
	private static final String INSERT_PERSONA = "insert into selroriaBase.PersonaCard values (DEFAULT, ?,?, ?, ?)";
	private static final String DELETE_PERSONA = "delete from selroriaBase.PersonaCard where id=?";
	private static final String IDENTITY_QUERY = "select IDENTITY_VAL_LOCAL() from selroriaBase.PersonaCard";
	private static final String UPDATE_PERSONA = "update selroriaBase.PersonaCard set contactId=?, label=?, colourHash=?, imageData=? where id=?";
	private static final String SELECT_PERSONA = 
			"SELECT id, contactId, label, colourHash  FROM selroriaBase.PersonaCard WHERE id=?";
	private static final String SELECT_IMAGE_DATA = 
					"SELECT imageData FROM selroriaBase.PersonaCard WHERE id=?";
	private static final String SELECT_ALL_PERSONAS = 
			"SELECT * FROM selroriaBase.PersonaCard"; 
	
	/**
	 * Holds one row per group id of a card, so a card in three groups has three rows, all removed
	 * when the card row is deleted.
	 */
	private static final String CREATE_IDENTITY_TABLE = 
		"create table selroriaBase.PersonaCardIdentity (" + 
			"id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
			"personaCardId INTEGER CONSTRAINT personacard_fk\tREFERENCES selroriaBase.personacard ON DELETE CASCADE ON UPDATE RESTRICT, " +
			"itemId INTEGER)";
	private static final String SELECT_IDENTITIES = 
			"SELECT id, personaCardId, itemId FROM selroriaBase.PersonaCardIdentity WHERE personaCardId=?";
	
	private static final String INSERT_IDENTITY = "insert into selroriaBase.PersonaCardIdentity values (DEFAULT, ?,?)";
	private static final String DELETE_IDENTITIES = "delete from selroriaBase.PersonaCardIdentity WHERE personaCardId=?";
	static final boolean assertionsOff;

		
	static {
		// True when assertions are disabled for this class; SavePersonaTask reads it before
		// checking that a card id is not negative.
		assertionsOff = !PersonaCardStorage.class.desiredAssertionStatus();
	}


	public PersonaCardStorage(final String tableName) {
		super(tableName);
	}

	
	public PersonaCardStorage() {
	}
	
	public void save(PersonaCardImpl pc) {
		this.execute(new PersonaCardInsertTask(this, true, pc));
	}

	public void updateAll(final DirtySet registry) {
		this.execute(new SavePersonaTask(this, true, registry));
	}

	public void loadAll(final MetricsSink listener) {
		this.execute(new PersonaCardLoadTask(this, false, listener));
	}
		
	@SneakyThrows
	public byte[] loadImageData(int id) {
		ArrayList results = new ArrayList();
		results.add(new byte[0]);
		IOException[] errors = new IOException[1];
		this.execute(new LoadImageTask(this, true, id, results, errors));
		if (errors[0] != null)
		{
			throw errors[0];
		}
		return (byte[])results.get(0);
	}

	public void createTables() {
		if(!this.tableExists("selroriaBase", "PersonaCard")) {
			this.execute(new PersonaCardSchemaCreator( this, true));
		}
		// Runs whether or not the table was just created, so the version is written on every call.
		this.setVersion("PersonaCardStorage", SCHEMA_VERSION);
	}

	public void remove(int id) {
		this.execute(new PersonaCardDeleteTask(this, true, id));
	}


	public void loadById(int id, MetricsSink listener) {
		// Any failure is passed on to the caller.
		this.execute(new LoadPersonaTask(this, false, id, listener));
	}


	/**
	 * Casts to PersonaCardImpl, so an object of any other type fails with ClassCastException.
	 */
	public void insert(Object card) {
		save((PersonaCardImpl)card);
	}
			
}
