/*
 * Checks the harvest storage: entries are added per contact, found by contact id and by type,
 * counted, marked as ignored, flushed, reloaded and removed. Whether a contact counts as ignored
 * depends on both its entry's type and its ignore period. The last test turns the harvest table
 * back into a version 1 table with one row while the program restarts, so that the start's
 * migrations run on it.
 */
package com.selroria.tests.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.HarvestStorage;
import com.selroria.core.contact.harvest.IHarvestEntry.HarvestType;
import com.selroria.core.contact.harvest.impl.HarvestEntryData;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/** Harvest entries added, found, counted, ignored and removed; the migrations to version 5. */
public class HarvestEntriesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * Builds the entry from a HarvestEntryData holding just the contact id and type; addEntry
     * returns the stored entry, which the tests then change.
     */
    private static HarvestEntry add(Contact contact, HarvestType type) {
        HarvestEntryData data = new HarvestEntryData();
        data.setContactId(contact.getId());
        data.setHarvestType(type);
        return ContactHelper.getHarvestStorage().addEntry(data);
    }

    @Test
    public void entriesAreAddedFoundIgnoredAndRemoved() {
        HarvestStorage harvests = ContactHelper.getHarvestStorage();
        Contact erik = ContactHelper.getContactStorage().getContactByIdentifier("g4-erik");
        // Counting before adding keeps the asserts independent of entries that other tests left
        // behind.
        int candidates = harvests.countByType(HarvestType.CANDIDATE);
        HarvestEntry entry = add(erik, HarvestType.CANDIDATE);
        entry.setCustomData("<detailIds><id>7</id></detailIds>");
        assertSame(entry, harvests.getEntryByContactId(erik.getId()));
        assertTrue(harvests.getEntriesByType(HarvestType.CANDIDATE).contains(entry));
        assertEquals(candidates + 1, harvests.countByType(HarvestType.CANDIDATE));
        assertFalse(harvests.isIgnored(erik.getId()));

        // ignoreForPeriod sets the ignore-until time; with an ignore-period type the contact
        // counts as ignored and the entry leaves the candidate count.
        entry.ignoreForPeriod();
        entry.setHarvestType(HarvestType.INVITATION_IGNORE_PERIOD);
        // flush writes the changes, so the reload below reads back the type, ignore-until time and
        // custom data.
        harvests.flush();
        assertTrue(harvests.isIgnored(erik.getId()));
        assertTrue(harvests.getIgnoredContactIds().contains(erik.getId()));
        assertEquals(candidates, harvests.countByType(HarvestType.CANDIDATE));

        harvests.reload();
        HarvestEntry read = harvests.getEntryByContactId(erik.getId());
        assertEquals(entry.getId(), read.getId());
        assertEquals(HarvestType.INVITATION_IGNORE_PERIOD, read.getHarvestType());
        assertEquals(entry.getIgnoreUntil(), read.getIgnoreUntil());
        assertEquals("<detailIds><id>7</id></detailIds>", read.getCustomData());
        assertTrue(harvests.isIgnored(erik.getId()));

        // The removal shows at once in memory and, after the reload, in the database.
        harvests.removeEntry(read);
        assertNull(harvests.getEntryByContactId(erik.getId()));
        harvests.reload();
        assertNull(harvests.getEntryByContactId(erik.getId()));
        assertFalse(harvests.isIgnored(erik.getId()));
    }

    @Test
    public void aContactIsIgnoredAlwaysOrUntilItsPeriodEnds() {
        HarvestStorage harvests = ContactHelper.getHarvestStorage();
        Contact always = ContactHelper.getContactStorage().getContactByIdentifier("g4-always");
        Contact ended = ContactHelper.getContactStorage().getContactByIdentifier("g4-ended");
        Contact sent = ContactHelper.getContactStorage().getContactByIdentifier("g4-sent");
        // Three cases: an always-ignore type needs no period; a period type whose end is one
        // second past no longer ignores; a period set on a type that isn't an ignore type doesn't
        // ignore.
        add(always, HarvestType.ADVERTISEMENT_IGNORE_ALWAYS);
        add(ended, HarvestType.CONFIRMATION_IGNORE_PERIOD).setIgnoreUntil(System.currentTimeMillis() - 1000);
        add(sent, HarvestType.INVITATION_SENT).ignoreForPeriod();
        assertTrue(harvests.isIgnored(always.getId()));
        assertFalse(harvests.isIgnored(ended.getId()));
        assertFalse(harvests.isIgnored(sent.getId()));
        // the entries of deleted contacts go as the entries are read
        ContactHelper.getContactStorage().deleteContact(ended);
        assertTrue(harvests.getAllEntries().contains(harvests.getEntryByContactId(always.getId())));
        assertNull(harvests.getEntryByContactId(ended.getId()));
        // The remaining entries are removed so that other tests' counts and lookups don't see
        // them.
        harvests.removeEntry(harvests.getEntryByContactId(always.getId()));
        harvests.removeEntry(harvests.getEntryByContactId(sent.getId()));
    }

    /**
     * A harvest table of version 1 (no type, ignore period or custom data) is brought to version 5
     * by the migrations that the start runs: its rows load as candidates (the rows of other tests
     * too), and new entries go in.
     */
    @Test
    public void theStartMigratesAVersion1TableToVersion5() throws Exception {
        final Contact gus = ContactHelper.getContactStorage().getContactByIdentifier("g4-gus");
        // The listener can't throw SQLException, so the failure is kept here and thrown after the
        // restart.
        final SQLException[] failed = new SQLException[1];
        // A synchronous listener runs during the stop, so the table changes after the contact
        // bundle has stopped and before it starts again.
        SynchronousBundleListener downgrade = new SynchronousBundleListener() {
            public void bundleChanged(BundleEvent event) {
                if (event.getType() == BundleEvent.STOPPED
                        && "com.selroria.core.contact".equals(event.getBundle().getSymbolicName())) {
                    try {
                        toVersion1(gus.getId());
                    } catch (SQLException e) {
                        failed[0] = e;
                    }
                }
            }
        };
        // Added before the restart and removed in the finally block, so no later restart changes
        // the table again.
        Program.start().getBundleContext().addBundleListener(downgrade);
        try {
            Program.restart();
        } finally {
            Program.start().getBundleContext().removeBundleListener(downgrade);
        }
        if (failed[0] != null) {
            throw failed[0];
        }
        HarvestEntry migrated = ContactHelper.getHarvestStorage().getEntryByContactId(gus.getId());
        // The row written with only a contact id loads as a CANDIDATE with no custom data.
        assertEquals(HarvestType.CANDIDATE, migrated.getHarvestType());
        assertNull(migrated.getCustomData());

        Contact hal = ContactHelper.getContactStorage().getContactByIdentifier("g4-hal");
        // A new entry, flushed and reloaded, shows that the dropped columns are back and keep
        // their values.
        HarvestEntry added = add(hal, HarvestType.INVITATION_IGNORE_ALWAYS);
        added.setCustomData("<detailIds/>");
        ContactHelper.getHarvestStorage().flush();
        ContactHelper.getHarvestStorage().reload();
        HarvestEntry read = ContactHelper.getHarvestStorage().getEntryByContactId(hal.getId());
        assertEquals(HarvestType.INVITATION_IGNORE_ALWAYS, read.getHarvestType());
        assertEquals("<detailIds/>", read.getCustomData());
        ContactHelper.getHarvestStorage().removeEntry(read);
        ContactHelper.getHarvestStorage().removeEntry(ContactHelper.getHarvestStorage().getEntryByContactId(gus.getId()));
    }

    /** Takes the stopped program's harvest table back to version 1 and puts one row in it. */
    private static void toVersion1(int contactId) throws SQLException {
        // Opens the embedded Derby database under data/db in the program's data folder.
        String url = "jdbc:derby:" + new File(new File(Program.dataFolder(), "data"), "db").getPath();
        Connection on = new EmbeddedDriver().connect(url, new Properties());
        try {
            Statement statement = on.createStatement();
            // Dropping the three later columns and setting the stored version to 1 make the table
            // look like version 1, so the start runs the migrations up to version 5.
            statement.execute("alter table selroriaBase.harvest drop column customData");
            statement.execute("alter table selroriaBase.harvest drop column ignorePeriod");
            statement.execute("alter table selroriaBase.harvest drop column harvestType");
            statement.execute("update selroriaBase.storageVersion set version = 1 where storageName = 'HarvestStorage'");
            PreparedStatement insert = on.prepareStatement("insert into selroriaBase.harvest (contactId) values (?)");
            insert.setInt(1, contactId);
            insert.execute();
        } finally {
            on.close();
            try {
                // Shuts the database down after closing the connection, so the program opens it
                // anew when it starts.
                new EmbeddedDriver().connect(url + ";shutdown=true", new Properties());
            } catch (SQLException shutDown) {
                // Derby reports a shut-down database with an exception
            }
        }
    }
}
