/*
 * Database task that fills an existing AudienceImpl with its members from two link tables. First
 * it joins audience_identiset with identiset on the audience id and adds, for each label found,
 * the identiset that IdentisetStorage resolves from that label. Then it reads contact ids from
 * audience_contact, resolves each through ContactManager.getContactEntity and adds the contacts it
 * finds. A null result is skipped, and a StorageException is printed and skipped, so one bad
 * contact does not abort the load. All four JDBC objects are closed in finally, in reverse order.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.model.Contact;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class LoadAudienceMembers extends DatabaseTask
{
    final AudienceStorage audienceMapper;
    private final AudienceImpl audience;
    private final IdentisetStorage identisetStorage;
    private final ContactManager contactStorage;

    LoadAudienceMembers(AudienceStorage mapper, boolean transactional, AudienceImpl audience, IdentisetStorage identisetStorage, ContactManager contactStorage)
    {
        super(transactional);
        this.audienceMapper = mapper;
        this.audience = audience;
        this.identisetStorage = identisetStorage;
        this.contactStorage = contactStorage;
    }

    @Override
    @SneakyThrows
    protected void run()
    {
        PreparedStatement selStmt = null;
        PreparedStatement selStmtContacts = null;
        ResultSet res = null;
        ResultSet resContacts = null;
        try
        {
            selStmt = this.prepareStatement("SELECT identisetLabel FROM selroriaBase.audience_identiset, selroriaBase.identiset WHERE selroriaBase.audience_identiset.identiset_id = selroriaBase.identiset.id and selroriaBase.audience_identiset.audience_id  =?");
            // The audience must already carry its database id, since both queries filter on it.
            selStmt.setInt(1, audience.getId());

            res = selStmt.executeQuery();

            while (res.next())
            {
                // Identisets are looked up by their label string from the join, not by id, so the
                // label is the key here.
                this.audience.addIdentiset(this.identisetStorage.findIdentiset(res.getString("identisetLabel")));
            }

            selStmtContacts = this.prepareStatement("SELECT contact_id FROM selroriaBase.audience_contact WHERE selroriaBase.audience_contact.audience_id=?");
            selStmtContacts.setInt(1, audience.getId());
            resContacts = selStmtContacts.executeQuery();
            while (resContacts.next())
            {
                int id = resContacts.getInt("contact_id");
                try
                {
                    Contact c = this.contactStorage.getContactEntity(id);
                    // A contact id with no entity gives null here and is skipped rather than
                    // added.
                    if (c != null)
                    {
                        this.audience.addContact(c);
                    }
                }
                catch (StorageException ex)
                {
                    // Only StorageException is caught per contact, and the loop then moves to the
                    // next id. Any other exception leaves run through @SneakyThrows.
                    ex.printStackTrace();
                }
            }

        }
        finally
        {
            if (resContacts != null)
            {
                try
                {
                    resContacts.close();
                }
                catch (Exception e)
                {
                }
            }
            if (selStmtContacts != null)
            {
                try
                {
                    selStmtContacts.close();
                }
                catch (Exception e)
                {
                }
            }
            if (res != null)
            {
                try
                {
                    res.close();
                }
                catch (Exception e)
                {
                }
            }
            if (selStmt != null)
            {
                try
                {
                    selStmt.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
