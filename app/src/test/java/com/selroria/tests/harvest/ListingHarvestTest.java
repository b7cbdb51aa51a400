/*
 * Drives the listing harvest service directly, calling run in a loop as its timer would. It checks
 * how each contact's harvest entry is classified from what peers publish on the DHT: an endorsed
 * listing, an unendorsed one, or none. It also checks the Inbox notifications, the confirmation
 * request, auto-accepted enrolments, and that the invitation schedule gates queueing. The static
 * service, storage and settings are looked up once after the start and fetched again after a
 * restart. Every setting a test changes is saved first and restored in a finally block.
 */
package com.selroria.tests.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.HarvestStorage;
import com.selroria.core.contact.harvest.IHarvestEntry.HarvestType;
import com.selroria.core.contact.harvest.impl.HarvestNotificationMessage;
import com.selroria.core.contact.harvest.impl.HarvestNotificationMessagePayload.RunState;
import com.selroria.core.contact.harvest.impl.ListingHarvestService;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.listing.EnrolmentAction;
import com.selroria.core.listing.ListingServices;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.model.impl.SecureMessagePayload;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.model.Contact;
import com.selroria.core.model.Enrolment;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The listing harvest, the timed service that the start loads and registers as listing service. */
public class ListingHarvestTest {

    /**
     * Reassigned after Program.restart, so the test keeps using the instance that ListingServices
     * returns afterwards.
     */
    private static ListingHarvestService service;
    private static HarvestStorage storage;
    private static ISelroriaSettings settings;

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
        service = (ListingHarvestService) ServiceRegistry.getInstance()
                .getService("com.selroria.core.contact.harvest.ListingService");
        storage = (HarvestStorage) StorageLocator.getStorage("HarvestStorage");
        settings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
        // Setup fails if the DHT has not connected within ten seconds, before any listing is
        // published.
        Peers.network();
    }

    /** Runs the service (as its timer does) until the contact's entry has left the queue. */
    private static HarvestType harvested(Contact contact) throws InterruptedException {
        // Polls for up to 30 seconds, running the service each round. A missing entry, or one
        // still CANDIDATE, means the contact has not been classified yet. The result is the
        // entry's type, or null if no entry appeared in time.
        long end = System.currentTimeMillis() + 30000;
        HarvestEntry entry = storage.getEntryByContactId(contact.getId());
        while ((entry == null || entry.getHarvestType() == HarvestType.CANDIDATE) && System.currentTimeMillis() < end) {
            service.run();
            Thread.sleep(10);
            entry = storage.getEntryByContactId(contact.getId());
        }
        return entry == null ? null : entry.getHarvestType();
    }

    /**
     * Keeps only messages with the given schema and a time at or after since, so messages from
     * earlier tests are left out.
     */
    private static List messages(int box, String schema, long since) {
        List found = new ArrayList();
        for (Iterator it = MessageBoxManager.getInstance().getMessagesOfBox(box).iterator(); it.hasNext();) {
            IMessageModel message = (IMessageModel) it.next();
            if (schema.equals(message.getSchema()) && message.getTime() >= since) {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    public void contactsAreHarvestedByTheirListingsAndConfirmationsAsked() throws Exception {
        assertSame(service, ListingServices.getInstance());
        Contact ann = Peers.contact("h1-ann", "ann.h1@example.com");
        Contact bob = Peers.contact("h1-bob", "bob.h1@example.com");
        Contact cal = Peers.contact("h1-cal", "cal.h1@example.com");
        // ann gets an endorsed listing, bob an unendorsed one and cal none at all; the three
        // expected types below follow from that split.
        Peers.publish(Peers.email(ann).getIdentityURI(), true);
        Peers.publish(Peers.email(bob).getIdentityURI(), false);
        long began = System.currentTimeMillis();
        long schedule = settings.getLong("harvest.schedule.invite");
        long lastRun = settings.getLong("harvest.lastRun.invitation");
        try {
            settings.setValue("harvest.schedule.invite", 3600000L);
            // With an hour's schedule and a last run at 0, the schedule has already passed, so
            // contacts are queued on the next run.
            settings.setValue("harvest.lastRun.invitation", 0L);
            assertEquals(HarvestType.INVITATION_REQUIRED, harvested(ann));
            assertEquals(HarvestType.CONFIRMATION_REQUIRED, harvested(bob));
            assertEquals(HarvestType.ADVERTISEMENT_REQUIRED, harvested(cal));
        } finally {
            settings.setValue("harvest.schedule.invite", schedule);
            settings.setValue("harvest.lastRun.invitation", lastRun);
        }

        // the notifications are in the Inbox, read back with their payload
        Set subjects = new HashSet();
        Set states = new HashSet();
        List notices = messages(DefaultMessageBoxStorage.inboxId, "selroria-schema://harvest_notification_message", began);
        // Both notification schemas are cast to HarvestNotificationMessage in the loop, so a
        // message of another type under either schema fails the test.
        notices.addAll(messages(DefaultMessageBoxStorage.inboxId, "selroria-schema://harvest_advertisement_message", began));
        for (Iterator it = notices.iterator(); it.hasNext();) {
            HarvestNotificationMessage notice = (HarvestNotificationMessage) it.next();
            subjects.add(notice.getSubject());
            states.add(notice.getRunState());
        }
        assertTrue(subjects.toString(), subjects.contains("Found contact(s) in Corvana to invite to relationship"));
        assertTrue(subjects.toString(), subjects.contains("Found contact(s) needing ID confirmation"));
        assertTrue(subjects.toString(), subjects.contains("Found contact(s) to invite to Corvana"));
        // Only FIRST_OF_RUN is required among the run states; other states may appear as well.
        assertTrue(states.toString(), states.contains(RunState.FIRST_OF_RUN));

        // the user confirms Bob: a verification request goes to the node of his listing
        HarvestEntry entry = storage.getEntryByContactId(bob.getId());
        entry.setHarvestType(HarvestType.CONFIRMATION_SEND);
        // This mimics the user's choice. The entry is marked dirty so that flush writes it before
        // run reads it back.
        entry.setDirty(true);
        storage.flush();
        service.run();
        assertEquals(HarvestType.CONFIRMATION_SENT, storage.getEntryByContactId(bob.getId()).getHarvestType());
        List requests = messages(DefaultMessageBoxStorage.outboxId, "selroria-schema://verification_request_message", began);
        // Both Outbox and Sent are searched, since the request may already have been moved once
        // delivered.
        requests.addAll(messages(DefaultMessageBoxStorage.sentId, "selroria-schema://verification_request_message", began));
        boolean asked = false;
        for (Iterator it = requests.iterator(); it.hasNext();) {
            SecureMessagePayload request = (SecureMessagePayload) ((IMessageModel) it.next()).getPayloadObject();
            asked |= request.getTextMessage().contains(Peers.email(bob).getIdentityURI());
        }
        assertTrue(asked);
    }

    @Test
    public void aVerifiedIdentityIsAcceptedOnlyWhenEnrolmentsAreAlwaysAccepted() throws Exception {
        Contact dot = Peers.contact("h1-dot", "dot.h1@example.com");
        Peers.publish(Peers.email(dot).getIdentityURI(), true);
        boolean alwaysAccept = settings.getBoolean("enrolment.alwaysAccept");
        try {
            settings.setValue("enrolment.alwaysAccept", false);
            ListingServices.getInstance().harvestContact(dot, false, false);
            // With alwaysAccept off, harvesting a contact with an endorsed listing leaves the
            // address without an enrolment.
            assertNull(Peers.email(dot).getEnrolment());
            settings.setValue("enrolment.alwaysAccept", true);
            ListingServices.getInstance().harvestContact(dot, false, false);
        } finally {
            settings.setValue("enrolment.alwaysAccept", alwaysAccept);
        }
        Enrolment enrolment = Peers.email(dot).getEnrolment();
        assertNotNull(enrolment);
        // Auto-accepted enrolments are recognised by the AutoAccepted prefix in their description.
        assertTrue(enrolment.getDescription().startsWith("AutoAccepted "));

        // after a restart: an enrolment accepted by hand stays, an auto-accepted one whose listing
        // is no longer endorsed is withdrawn
        Contact fay = Peers.contact("h1-fay", "fay.h1@example.com");
        EnrolmentAction accept = new EnrolmentAction();
        accept.setContact(fay);
        accept.setContactDetail(Peers.email(fay));
        accept.setIdentity(Peers.email(fay).getIdentityURI());
        accept.setCertificate(Peers.publish(Peers.email(fay).getIdentityURI(), true).getCertificate());
        accept.setDescription("Accepted by h1");
        // fay's address is enrolled by hand with the certificate of an endorsed listing. Its
        // description tells it apart from auto-accepted ones.
        accept.run(null);
        Program.restart();
        service = (ListingHarvestService) ListingServices.getInstance();
        storage = (HarvestStorage) StorageLocator.getStorage("HarvestStorage");
        // dot is republished with the same key but no endorsement, which is the condition under
        // which the auto-accepted enrolment must be withdrawn.
        Peers.publish(Peers.email(dot).getIdentityURI(), false);
        dot = ContactHelper.getContactById(dot.getId());
        // Both contacts are fetched again by id, so the checks see the restarted program's
        // objects.
        fay = ContactHelper.getContactById(fay.getId());
        try {
            settings.setValue("enrolment.alwaysAccept", true);
            ListingServices.getInstance().harvestContact(dot, false, false);
            ListingServices.getInstance().harvestContact(fay, false, false);
        } finally {
            settings.setValue("enrolment.alwaysAccept", alwaysAccept);
        }
        assertNull(Peers.email(dot).getEnrolment());
        // The enrolment accepted by hand keeps its description through both the restart and the
        // harvest.
        assertEquals("Accepted by h1", Peers.email(fay).getEnrolment().getDescription());
    }

    @Test
    public void contactsAreQueuedAgainOnlyOnceTheScheduleHasPassed() throws Exception {
        long schedule = settings.getLong("harvest.schedule.invite");
        long lastRun = settings.getLong("harvest.lastRun.invitation");
        try {
            settings.setValue("harvest.schedule.invite", 3600000L);
            // A last run one minute ago is still inside the one-hour schedule, so two runs must
            // not queue eli.
            settings.setValue("harvest.lastRun.invitation", System.currentTimeMillis() - 60000L);
            Contact eli = Peers.contact("h1-eli", "eli.h1@example.com");
            service.run();
            service.run();
            assertNull("built less than the schedule ago", storage.getEntryByContactId(eli.getId()));
            // One millisecond past the hour the schedule has passed. With no listing published,
            // eli needs an advertisement.
            settings.setValue("harvest.lastRun.invitation", System.currentTimeMillis() - 3600001L);
            assertEquals(HarvestType.ADVERTISEMENT_REQUIRED, harvested(eli));
        } finally {
            settings.setValue("harvest.schedule.invite", schedule);
            settings.setValue("harvest.lastRun.invitation", lastRun);
        }
    }
}
