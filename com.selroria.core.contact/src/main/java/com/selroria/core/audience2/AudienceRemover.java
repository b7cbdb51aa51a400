/*
 * Deletes one audience by id together with its contact and identiset link rows, three statements
 * run in sequence inside a task built with the transactional flag that remove() sets to true.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

class AudienceRemover extends DatabaseTask
{
    final AudienceStore store;
    private final int id;

    AudienceRemover(AudienceStore store, boolean transactional, int id)
    {
        super(transactional);
        this.store = store;
        this.id = id;
    }

    protected void run()
    {
        try
        {
            PreparedStatement deleteAudience = null;
            PreparedStatement deleteContacts = null;
            PreparedStatement deleteIdentisets = null;

            try
            {
                // The audience row goes first; the link tables declare no foreign key, so their
                // rows have to be deleted explicitly here rather than by cascade. An id with no
                // rows makes each delete affect zero rows without error.
                deleteAudience = prepareStatement("delete from selroriaBase.audience where id=?");
                deleteAudience.setInt(1, id);
                deleteAudience.execute();
                deleteContacts = prepareStatement("delete from selroriaBase.audience_contact where audience_id=?");
                deleteContacts.setInt(1, id);
                deleteContacts.execute();
                deleteIdentisets = prepareStatement("delete from selroriaBase.audience_identiset where audience_id=?");
                deleteIdentisets.setInt(1, id);
                deleteIdentisets.execute();
            }
            finally
            {
                // Closed in reverse order of creation; a statement is null here only if an earlier
                // step threw, and close failures are ignored so the earlier exception survives.
                if (deleteIdentisets != null)
                {
                    try
                    {
                        deleteIdentisets.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (deleteContacts != null)
                {
                    try
                    {
                        deleteContacts.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (deleteAudience != null)
                {
                    try
                    {
                        deleteAudience.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }
            }
        }
        catch (Throwable thrown)
        {
            // The original Throwable, such as an SQLException, propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
