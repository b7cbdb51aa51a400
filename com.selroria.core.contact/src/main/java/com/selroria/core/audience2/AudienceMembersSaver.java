/*
 * Rewrites an audience's membership links: it deletes every row for audienceId from both link
 * tables, then inserts one audience_contact row per non-null contact and one audience_identiset
 * row per non-null identiset of the given audience. The stored links therefore end up matching the
 * audience's current collections instead of being merged with older rows. saveMembers builds it
 * with the audience's own id and transactional set to true.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.Audience;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.util.Iterator;

class AudienceMembersSaver extends DatabaseTask
{
    final AudienceStore store;
    /**
     * Written into every link row; as an int captured at construction it stays the same even if
     * the audience object changes later.
     */
    private final int audienceId;
    private final Audience audience;

    AudienceMembersSaver(AudienceStore store, boolean transactional, int audienceId, Audience audience)
    {
        super(transactional);
        this.store = store;
        this.audienceId = audienceId;
        this.audience = audience;
    }

    protected void run()
    {
        try
        {
            PreparedStatement deleteIdentisets = null;
            PreparedStatement deleteContacts = null;
            PreparedStatement insertContact = null;
            PreparedStatement insertIdentiset = null;

            try
            {
                // Deletes come first; without them the inserts would add duplicate rows, as
                // neither link table has a key or unique constraint in the create statements.
                deleteIdentisets = prepareStatement("delete from selroriaBase.audience_identiset where audience_id=?");
                deleteIdentisets.setInt(1, audienceId);
                deleteIdentisets.execute();
                deleteContacts = prepareStatement("delete from selroriaBase.audience_contact where audience_id=?");
                deleteContacts.setInt(1, audienceId);
                deleteContacts.execute();
                // Values are positional (audience_id, contact_id) and depend on the link table's
                // column order; parameter 1 is set once and stays bound across every execute, so
                // only parameter 2 changes per contact.
                insertContact = prepareStatement("insert into selroriaBase.audience_contact values (?,?)");
                insertContact.setInt(1, audienceId);
                Iterator iterator = audience.getAllContacts().iterator();

                while (iterator.hasNext())
                {
                    Contact contact = (Contact) iterator.next();

                    // Null entries are skipped, and duplicates in the collection produce duplicate
                    // rows. An audience with no contacts or identisets ends up with no link rows.
                    if (contact != null)
                    {
                        insertContact.setInt(2, contact.getId());
                        insertContact.execute();
                    }
                }

                insertIdentiset = prepareStatement("insert into selroriaBase.audience_identiset values (?,?)");
                insertIdentiset.setInt(1, audienceId);
                iterator = audience.getIdentisets().iterator();

                while (iterator.hasNext())
                {
                    Identiset identiset = (Identiset) iterator.next();

                    if (identiset != null)
                    {
                        insertIdentiset.setInt(2, identiset.getId());
                        insertIdentiset.execute();
                    }
                }
            }
            finally
            {
                // Statements are closed newest first, and close errors are discarded so they
                // cannot hide a failure from the deletes or inserts.
                if (insertIdentiset != null)
                {
                    try
                    {
                        insertIdentiset.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (insertContact != null)
                {
                    try
                    {
                        insertContact.close();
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
            }
        }
        catch (Throwable thrown)
        {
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
