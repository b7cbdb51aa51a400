/*
 * Schema migration to version 6 for AudienceStorage that reshapes data so each identiset sits in
 * an audience carrying the same label. For every existing audience it moves identisets with a
 * different label into a matching audience, found or created, copies all contacts along, puts the
 * audience's contacts into the contact group of that name, and removes audiences left with no
 * identisets. A final pass creates an audience for any identiset still without one. The
 * identisetUpdate.alwaysShare setting is switched off while this runs and back on after success.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.sql.jdbc.Migration;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.a.GroupStorage;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.model.Contact;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AudienceMigration extends Migration
{
    private static final Logger logger = Logger.getLogger(AudienceMigration.class);
    private static final String SCHEMA = "selroriaBase";
    private static final String AUDIENCE_TABLE = "audience";
    public static final String LABEL = "convert audiences/personas to 1:1 mapping";
    public static final int TARGET_VERSION = 6;

    public void configure()
    {
        // Same text as LABEL.
        setLabel("convert audiences/personas to 1:1 mapping");
        setVersion(TARGET_VERSION);
        setStorageName("AudienceStorage");
    }

    public boolean migrate()
    {
        boolean migrated = false;

        try
        {
            // Without the audience table there is nothing to convert, and migrate returns false.
            if (tableExists(SCHEMA, AUDIENCE_TABLE))
            {
                GroupStorage groupStorage = (GroupStorage) StorageLocator.getStorage("GroupStorage");
                IdentisetStorage identisetStorage = (IdentisetStorage) StorageLocator.getStorage("IdentisetStorage");
                AudienceStorage audienceStorage = (AudienceStorage) StorageLocator.getStorage("AudienceStorage");
                getSelroriaSettings().setValue("identisetUpdate.alwaysShare", false);
                // Iterates a copy of the audience list, and below a copy of each identiset list,
                // because the loop removes identisets and whole audiences while walking them.
                Iterator iterator = (new ArrayList(audienceStorage.getAudiences())).iterator();

                while (iterator.hasNext())
                {
                    Audience audience = (Audience) iterator.next();
                    Iterator inner = (new ArrayList(audience.getIdentisets())).iterator();

                    Contact contact;

                    while (inner.hasNext())
                    {
                        Identiset identiset = (Identiset) inner.next();

                        // Label comparison is exact and case-sensitive. Example: audience
                        // "Business" holding identisets "Business" and "Sales" keeps "Business";
                        // "Sales" goes to the audience named "Sales", created if absent with
                        // Business's entity name, detail item id and description, and every
                        // Business contact is added there too.
                        if (!audience.getLabel().equals(identiset.getLabel()))
                        {
                            Audience target = audienceStorage.getAudienceByName(identiset.getLabel());

                            if (target == null)
                            {
                                target = ContactHelper.getAudienceStorage().createAudience(identiset.getLabel(), audience.getEntityName(), audience.getContactDetailItemId());
                                target.setDescription(audience.getDescription());
                            }
                            target.addIdentiset(identiset);

                            Iterator contacts = audience.getAllContacts().iterator();

                            while (contacts.hasNext())
                            {
                                contact = (Contact) contacts.next();
                                target.addContact(contact);
                            }

                            audience.removeIdentiset(identiset);
                        }
                    }

                    ContactGroup group = groupStorage.findGroupByName(audience.getLabel());

                    if (group == null)
                    {
                        group = groupStorage.findGroupByLabel(audience.getLabel());
                    }

                    // Contacts go to the group after the identisets are moved, so the group
                    // receives them whether or not the audience is removed next.
                    inner = audience.getAllContacts().iterator();

                    while (inner.hasNext())
                    {
                        contact = (Contact) inner.next();
                        group.addContact(contact);
                    }

                    // An audience whose identisets all carried other labels now has none and is
                    // removed; its contacts were already copied above.
                    if (audience.getIdentisets().isEmpty())
                    {
                        audienceStorage.removeAudience(audience);
                    }
                }

                iterator = identisetStorage.getAllIdentisets().iterator();

                while (iterator.hasNext())
                {
                    Identiset identiset = (Identiset) iterator.next();

                    // Any identiset still lacking an audience of the same label gets a new one
                    // with an empty entity name and detail item id 0.
                    if (audienceStorage.getAudienceByName(identiset.getLabel()) == null)
                    {
                        Audience created = ContactHelper.getAudienceStorage().createAudience(identiset.getLabel(), "", 0);
                        created.addIdentiset(identiset);
                    }
                }

                getSelroriaSettings().setValue("identisetUpdate.alwaysShare", true);
                logger.info("Completed migrating audience to version 6");
                migrated = true;
            }
            else
            {
                logger.info("No need to migrate audience to version 6");
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and reported as false.
            logger.error("Error migrating audience to version 6", e);
            migrated = false;
        }

        return migrated;
    }

    private ISelroriaSettings getSelroriaSettings()
    {
        return (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
    }
}
