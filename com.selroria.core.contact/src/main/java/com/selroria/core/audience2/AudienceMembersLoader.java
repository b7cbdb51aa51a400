/*
 * Fills one already-read audience with its members: first the identisets linked in
 * selroriaBase.audience_identiset, looked up by label in the identiset registry, then the contacts
 * linked in selroriaBase.audience_contact, looked up by id in store.contactStorage. It reads the
 * audience's id and changes the same AudienceImpl it was given, so the id must already be set;
 * readAudience queues it right after setting every column. Nothing is returned; the passed
 * audience is the result.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class AudienceMembersLoader extends DatabaseTask
{
    final AudienceStore store;
    private final AudienceImpl audience;
    private final IdentisetStorage identisetRegistry;

    AudienceMembersLoader(AudienceStore store, boolean transactional, AudienceImpl audience, IdentisetStorage identisetRegistry)
    {
        super(transactional);
        this.store = store;
        this.audience = audience;
        this.identisetRegistry = identisetRegistry;
    }

    protected void run()
    {
        try
        {
            PreparedStatement identisetStatement = null;
            ResultSet identisetResults = null;
            PreparedStatement contactStatement = null;
            ResultSet contactResults = null;

            String label;
            try
            {
                // load identisets
                identisetStatement = prepareStatement("SELECT identisetLabel FROM selroriaBase.audience_identiset, selroriaBase.identiset WHERE selroriaBase.audience_identiset.identiset_id = selroriaBase.identiset.id and selroriaBase.audience_identiset.audience_id  =?");
                // The same id drives both queries; no ORDER BY is given, so identisets and
                // contacts are added in whatever order the database returns.
                identisetStatement.setInt(1, audience.getId());
                identisetResults = identisetStatement.executeQuery();
                // Labels come from a join with selroriaBase.identiset, so a link row whose
                // identiset_id has no matching identiset row yields nothing here.
                while (identisetResults.next())
                {
                    label = identisetResults.getString("identisetLabel");
                    // Each label from the join is resolved through findIdentiset, and its result
                    // is handed straight to addIdentiset.
                    Identiset identiset = identisetRegistry.findIdentiset(label);
                    audience.addIdentiset(identiset);
                }

                // get contacts
                contactStatement = prepareStatement("SELECT contact_id FROM selroriaBase.audience_contact WHERE selroriaBase.audience_contact.audience_id=?");
                contactStatement.setInt(1, audience.getId());
                contactResults = contactStatement.executeQuery();

                while (contactResults.next())
                {
                    int contactId = contactResults.getInt("contact_id");

                    // Each contact is fetched on its own: an id that yields a null contact is
                    // skipped, and a StorageException is printed and skipped, so one failing id
                    // does not stop the rest. Example: link rows 3, 5 and 9 where 5 has no contact
                    // add contacts 3 and 9.
                    try
                    {
                        Contact contact = store.contactStorage.getContactEntity(contactId);

                        if (contact != null)
                        {
                            audience.addContact(contact);
                        }
                    }
                    catch (StorageException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            finally
            {
                // Resources are closed in reverse order of opening, each guarded for null because
                // the query that creates it may never have run; close errors are ignored so they
                // cannot mask an earlier exception.
                if (contactResults != null)
                {
                    try
                    {
                        contactResults.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (contactStatement != null)
                {
                    try
                    {
                        contactStatement.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (identisetResults != null)
                {
                    try
                    {
                        identisetResults.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (identisetStatement != null)
                {
                    try
                    {
                        identisetStatement.close();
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
            // Checked JDBC exceptions leave run() unwrapped via sneakyThrow.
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
