/*
 * Creates the two persona card tables in one DatabaseTask: first PersonaCard, keyed by an identity
 * column and tied to contact, then PersonaCardIdentity, tied to PersonaCard. Statements are closed
 * in finally with close errors swallowed, and @SneakyThrows lets a failing CREATE, for example on
 * a table that already exists, propagate unchecked.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class PersonaCardSchemaCreator extends DatabaseTask
{
  final PersonaCardStorage owner;

  PersonaCardSchemaCreator(PersonaCardStorage owner, boolean transactional)
  {
     super(transactional);
     this.owner = owner;
  }

  @SneakyThrows
  protected void run()
  {
    PreparedStatement createPersonaCard = (PreparedStatement) null;
    PreparedStatement createPersonaCardIdentity = createPersonaCard;
    try
    {
        // Deleting a contact removes its cards through ON DELETE CASCADE, while ON UPDATE RESTRICT
        // rejects changing a referenced key.
        createPersonaCard = prepareStatement("create table selroriaBase.PersonaCard (id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT personacard_pk PRIMARY KEY, contactId INTEGER " +
          		"CONSTRAINT persona_fk\tREFERENCES selroriaBase.contact ON DELETE CASCADE ON UPDATE RESTRICT, label VARCHAR(128), colourHash INTEGER, imageData BLOB)");
        createPersonaCard.execute();
        // This must run after PersonaCard exists, because its foreign key references that table;
        // if the first CREATE fails, this one is never prepared.
        createPersonaCardIdentity = prepareStatement("create table selroriaBase.PersonaCardIdentity (id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), personaCardId INTEGER " +
        		"CONSTRAINT personacard_fk\tREFERENCES selroriaBase.personacard ON DELETE CASCADE ON UPDATE RESTRICT, itemId INTEGER)");
        createPersonaCardIdentity.execute();
    }
    finally
    {
      if (createPersonaCard != null)
        try {
          createPersonaCard.close();
        }
        catch (Exception localException1)
        {
        }
      if (createPersonaCardIdentity != null)
        try
        {
          createPersonaCardIdentity.close(); } catch (Exception e) {
        }
    }
  }
}
