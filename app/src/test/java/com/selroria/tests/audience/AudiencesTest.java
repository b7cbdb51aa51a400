/*
 * Tests the audience storage that StorageLocator returns under "AudienceStorage", running inside
 * the program that Program.start launches. The first test goes through creating, filling, renaming
 * and removing an audience, checking change events and that the data survives a Program.restart.
 * The second test sets the stored schema version back to 5 so that the restart migrates the data
 * again, then checks how that migration splits audiences. All test classes share one database, so
 * each one uses names with its own prefix to stay apart.
 */
package com.selroria.tests.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceChange;
import com.selroria.core.audience.AudienceListener;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.audience.ChangeBatch;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The audiences that the start registers as "AudienceStorage". */
public class AudiencesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * Looked up on each call rather than cached, so code that runs after a restart gets whatever
     * storage is registered then.
     */
    static AudienceStorage audiences() {
        return (AudienceStorage) StorageLocator.getStorage("AudienceStorage");
    }

    /** Waits (a few seconds at most) for the members that a reload loads after the audience. */
    static void awaitMembers(Audience audience) throws InterruptedException {
        // Polls every 20 ms until the audience has both contacts and identisets or 5 s have
        // passed; a timeout returns quietly and leaves the failure to the assertions that follow.
        long end = System.currentTimeMillis() + 5000;
        while ((audience.getAllContacts().isEmpty() || audience.getIdentisets().isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void audiencesAreCreatedFilledRenamedReloadedAndRemoved() throws Exception {
        AudienceStorage audiences = audiences();
        assertNotNull("seeded by the schema", audiences.getAudienceByName("Personal"));
        // Version 6 is what the start leaves in storageVersion; the migration test later relies on
        // this row.
        assertEquals("migrated", 6, StoredData.queryLong(
                "select version from selroriaBase.storageVersion where storageName=?", "AudienceStorage"));
        List<ChangeBatch> batches = new ArrayList<ChangeBatch>();
        // The method reference collects every batch; only the first item of the first batch is
        // checked, and it must report the ADDED from createAudience.
        AudienceListener listener = batches::add;
        audiences.addAudienceListener(listener);

        Contact member = ContactHelper.getContactStorage().getContactByIdentifier("a1-member");
        Identiset identiset = ContactHelper.getIdentisetStorage().createIdentiset("A1 set");
        Audience audience = audiences.createAudience("A1 Friends", "friends", 0);
        audience.addContact(member);
        audience.addIdentiset(identiset);
        audience.setLabel("A1 Close friends");
        audience.setSearchable(true);
        // A lookup by name ignores case and follows the rename, and the old label no longer finds
        // the audience.
        assertSame(audience, audiences.getAudienceByName("a1 close FRIENDS"));
        assertNull(audiences.getAudienceByName("A1 Friends"));
        assertTrue(audiences.getAudiencesContaining(member).contains(audience));
        assertEquals(ChangeType.ADDED, ((AudienceChange) batches.get(0).getItems().iterator().next()).getChangeType());
        audiences.removeAudienceListener(listener);

        // After the restart the storage holds new objects, so identity is compared by id and by
        // field values rather than with assertSame.
        Program.restart();
        audiences = audiences();
        Audience reloaded = audiences.getAudienceByName("A1 Close friends");
        assertEquals(audience.getId(), reloaded.getId());
        assertEquals("friends", reloaded.getEntityName());
        assertTrue(reloaded.isSearchable());
        // Members load after the audience itself, so they are awaited before the first contact and
        // identiset are read.
        awaitMembers(reloaded);
        assertEquals(member.getId(), ((Contact) reloaded.getAllContacts().iterator().next()).getId());
        assertEquals("A1 set", ((Identiset) reloaded.getIdentisets().get(0)).getLabel());

        List<ChangeType> seen = new ArrayList<ChangeType>();
        listener = batch -> {
            for (Iterator i = batch.getItems().iterator(); i.hasNext();) {
                seen.add(((AudienceChange) i.next()).getChangeType());
            }
        };
        audiences.addAudienceListener(listener);
        audiences.removeAudience(reloaded);
        audiences.removeAudienceListener(listener);
        assertTrue(seen.contains(ChangeType.REMOVED));
        assertNull(audiences.getAudienceByName("A1 Close friends"));
        // reload reads the storage again, showing the removal reached the database and did not
        // only change memory.
        audiences.reload();
        assertNull(audiences.getAudienceById(audience.getId()));
    }

    @Test
    public void theStartMigratesAnOlderDatabaseToOneAudienceAnIdentiset() throws Exception {
        Contact member = ContactHelper.getContactStorage().getContactByIdentifier("a1-migrated");
        Identiset own = ContactHelper.getIdentisetStorage().createIdentiset("A1 Team");
        Identiset other = ContactHelper.getIdentisetStorage().createIdentiset("A1 Side");
        Identiset loose = ContactHelper.getIdentisetStorage().createIdentiset("A1 Loose");
        Identiset zed = ContactHelper.getIdentisetStorage().createIdentiset("A1 Zed");
        Audience team = audiences().createAudience("A1 Team", "team", 0);
        team.addIdentiset(own);
        team.addIdentiset(other);
        team.addIdentiset(zed);
        team.addContact(member);
        // The id is kept to prove the migration reuses the existing "A1 Zed" audience instead of
        // making a new one.
        int zedId = audiences().createAudience("A1 Zed", "", 0).getId();
        audiences().createAudience("A1 Bare", "", 0);
        // the audiences as version 5 left them
        StoredData.update("update selroriaBase.storageVersion set version=5 where storageName=?", "AudienceStorage");

        Program.restart();
        assertEquals(6, StoredData.queryLong(
                "select version from selroriaBase.storageVersion where storageName=?", "AudienceStorage"));
        team = audiences().getAudienceByName("A1 Team");
        assertEquals(Arrays.asList(own.getLabel()), labels(team.getIdentisets()));
        Audience side = audiences().getAudienceByName("A1 Side");
        assertEquals(Arrays.asList(other.getLabel()), labels(side.getIdentisets()));
        assertEquals("team", side.getEntityName());
        assertTrue(side.containsContact(member));
        Audience existing = audiences().getAudienceByName("A1 Zed");
        assertEquals(zedId, existing.getId());
        assertEquals(Arrays.asList(zed.getLabel()), labels(existing.getIdentisets()));
        assertTrue(existing.containsContact(member));
        Collection grouped = ContactHelper.getGroupStorage().findGroupByName("A1 Team").getAllContacts();
        assertEquals(member.getId(), ((Contact) grouped.iterator().next()).getId());
        assertEquals(Arrays.asList(loose.getLabel()), labels(audiences().getAudienceByName("A1 Loose").getIdentisets()));
        assertNull(audiences().getAudienceByName("A1 Bare"));
    }

    /**
     * Maps a raw list of identisets to their labels, keeping the order.
     */
    static List<String> labels(List identisets) {
        List<String> labels = new ArrayList<String>();
        for (Iterator i = identisets.iterator(); i.hasNext();) {
            labels.add(((Identiset) i.next()).getLabel());
        }
        return labels;
    }
}
