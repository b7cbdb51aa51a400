/*
 * Deletes one PersonaCard row by id as a DatabaseTask, closing the statement afterwards and
 * ignoring any error from the close.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class PersonaCardDeleteTask extends DatabaseTask
{
  final PersonaCardStorage owner;
  private final int           id;

  PersonaCardDeleteTask(PersonaCardStorage owner, boolean transactional, int id)
  {
    super(transactional);
    this.owner = owner;
    this.id = id;
  }

  @SneakyThrows
  protected void run()
  {
    PreparedStatement statement = (PreparedStatement) null;
    try
    {
      statement = prepareStatement("delete from selroriaBase.PersonaCard where id=?");
      statement.setInt(1, this.id);
      // An id with no matching row deletes nothing and raises no error; under the schema,
      // PersonaCardIdentity rows that point at this card go with it through ON DELETE CASCADE.
      statement.execute();
    }
    finally
    {
      if (statement != null)
        try {
          statement.close();
        }
        catch (Exception localException1)
        {
        }
    }
  }
}
