/*
 * Tests the identiset exchange queue that StorageLocator returns under "IdentisetExchangeStorage":
 * counting, replaying, re-queuing and removing entries. The tests expect getAllEntries to return
 * an entry only once it is older than 15 s, so age rewrites the stored stamp through StoredData
 * instead of waiting.
 */
package com.selroria.tests.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset2.IdentisetEntry;
import com.selroria.core.identiset2.IdentisetExchangeStorage;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The identiset exchange queue that the start registers as "IdentisetExchangeStorage". */
public class IdentisetExchangeTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static IdentisetExchangeStorage exchange() {
        return (IdentisetExchangeStorage) StorageLocator.getStorage("IdentisetExchangeStorage");
    }

    /** Makes the stored entry as old as one queued that many milliseconds ago. */
    static void age(IdentisetEntry entry, long millis) throws Exception {
        // Sets the stamp to now minus millis, so 16000 puts an entry one second past the 15 s the
        // replay waits for.
        StoredData.update("update selroriaBase.identisetExchange set terenceStamp=? where id=?",
                System.currentTimeMillis() - millis, entry.getId());
    }

    /**
     * Linear search of the entries that are due for replay; null means the entry is missing or
     * still too young.
     */
    static IdentisetEntry replayed(int id) {
        for (Iterator i = exchange().getAllEntries().iterator(); i.hasNext();) {
            IdentisetEntry entry = (IdentisetEntry) i.next();
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void entriesAreQueuedCountedReplayedOnceOldAndDeleted() throws Exception {
        Contact contact = ContactHelper.getContactStorage().getContactByIdentifier("a3-invitee");
        Audience audience = ContactHelper.getAudienceStorage().createAudience("A3 Audience", "", 0);
        // Counts are taken relative to the starting count, because other tests in the same
        // database have queued entries too.
        int before = exchange().getEntryCount();

        IdentisetEntry entry = exchange().createEntry(contact, Arrays.asList(audience));
        assertEquals(before + 1, exchange().getEntryCount());
        assertNull("younger than 15 s", replayed(entry.getId()));

        age(entry, 16000);
        IdentisetEntry replayed = replayed(entry.getId());
        assertEquals(contact.getId(), replayed.getContact().getId());
        assertEquals(Arrays.asList(audience), replayed.getAudiences());

        exchange().removeEntry(replayed);
        assertEquals(before, exchange().getEntryCount());
        assertNull(replayed(entry.getId()));
    }

    @Test
    public void aContactQueuedAgainKeepsItsEntryAndAContactGoneLosesIt() throws Exception {
        Contact contact = ContactHelper.getContactStorage().getContactByIdentifier("a3-twice");
        Audience first = ContactHelper.getAudienceStorage().createAudience("A3 First", "", 0);
        Audience second = ContactHelper.getAudienceStorage().createAudience("A3 Second", "", 0);
        IdentisetEntry entry = exchange().createEntry(contact, Arrays.asList(first));
        age(entry, 20000);
        int count = exchange().getEntryCount();

        // Queuing the same contact again keeps its entry id and the count, resets its stamp so it
        // is no longer due, and merges the audiences; afterwards they read back as first, second.
        IdentisetEntry again = exchange().createEntry(contact, Arrays.asList(second, first));
        assertEquals(entry.getId(), again.getId());
        assertEquals(count, exchange().getEntryCount());
        assertNull("queued anew", replayed(entry.getId()));
        age(entry, 20000);
        assertEquals(Arrays.asList(first, second), replayed(entry.getId()).getAudiences());

        // Deleting the contact removes its queued entry and lowers the count by one.
        ContactHelper.getContactStorage().deleteContact(contact);
        assertNull(replayed(entry.getId()));
        assertEquals(count - 1, exchange().getEntryCount());
    }
}
