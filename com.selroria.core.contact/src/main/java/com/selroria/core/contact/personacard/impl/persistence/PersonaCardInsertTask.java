/*
 * Inserts one card row, then reads back the identity value the database assigned and writes it
 * into the card with setId. The result set and both statements are closed in finally, in reverse
 * order, with close errors swallowed; @SneakyThrows lets SQLException leave run without a throws
 * clause.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class PersonaCardInsertTask extends DatabaseTask
{
  final PersonaCardStorage   owner;

  private final PersonaCardImpl card;

  PersonaCardInsertTask(PersonaCardStorage owner, boolean transactional,
                        PersonaCardImpl card)
  {
    super(transactional);
    this.owner = owner;
    this.card = card;
  }

  @SneakyThrows
  protected void run()
  {
    PreparedStatement statement = (PreparedStatement) null;
    PreparedStatement identStmt = statement;
    ResultSet resultSet = null;
    try
    {
      // Values are positional: DEFAULT fills the identity column and the four parameters follow
      // the remaining columns in table order.
      statement = prepareStatement("insert into selroriaBase.PersonaCard values (DEFAULT, ?,?, ?, ?)");
      statement.setInt(1, this.card.getFlags());
      statement.setString(2, this.card.getLabel());
      statement.setInt(3, this.card.getCount());
      // A missing image is stored as SQL NULL; otherwise the byte array is streamed with its exact
      // length.
      if (this.card.getImageData() != null)
        statement.setBinaryStream(4, new ByteArrayInputStream(
          this.card.getImageData()), this.card.getImageData().length);
      else
        statement.setBlob(4, (Blob) null);
      statement.execute();

      identStmt = prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.PersonaCard");
      resultSet = identStmt.executeQuery();
      // Only the first row is read; if none comes back, the card keeps whatever id it had.
      if (resultSet.next())
        this.card.setId(resultSet.getInt(1));

    }
    finally
    {
      if (resultSet != null)
        try
        {
          resultSet.close(); } catch (Exception e) {
        }
      if (identStmt != null)
        try {
          identStmt.close(); } catch (Exception e) {
        }
      if (statement != null)
        try
        {
          statement.close(); } catch (Exception e) {
        }
    }
  }
}
