/*
 * Reads every PersonaCard row and hands each one to the MetricsSink callback as a PersonaCardImpl
 * as soon as it is read, so no list is built. The result set and statement are closed in finally,
 * with close errors ignored.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class PersonaCardLoadTask extends DatabaseTask
{
  final PersonaCardStorage owner;
  private final MetricsSink   callback;

  PersonaCardLoadTask(PersonaCardStorage owner, boolean transactional,
                      MetricsSink callback)
  {
    super(transactional);
    this.owner = owner;
    this.callback = callback;
  }

  @SneakyThrows
  protected void run()
  {
    PreparedStatement statement = (PreparedStatement) null;
    ResultSet resultSet = null;
    try
    {
      statement = prepareStatement("SELECT * FROM selroriaBase.PersonaCard");
      resultSet = statement.executeQuery();
      while (resultSet.next())
      {
        // Each object is built from contactId and label, then given its id and, as its count, the
        // colourHash column; imageData is not read here.
        PersonaCardImpl item = new PersonaCardImpl(
          resultSet.getInt("contactId"), resultSet.getString("label"));
        item.setId(resultSet.getInt("id"));
        item.setCount(resultSet.getInt("colourHash"));
        this.callback.accept(item);
      }
    }
    finally
    {
      if (resultSet != null)
        try
        {
          resultSet.close(); } catch (Exception e) {
        }
      if (statement != null)
        try
        {
          statement.close(); } catch (Exception e) {
        }
    }
  }
}
