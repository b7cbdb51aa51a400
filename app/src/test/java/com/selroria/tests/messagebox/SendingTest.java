/*
 * Exercises sending through SFMessenger. A message with two destinations is filed in Sent as two
 * copies and leaves nothing in the Outbox; both copies reach this node and give one Inbox entry.
 * One message goes to an identity that was never enrolled, and another to a bare listing of an
 * unpublished identity. Both stay in the Outbox until repeated runs of the messenger move them to
 * Unable to send. A notification for the unknown identity is then filed in the Inbox. The count
 * helper is also used by ReceivingTest.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.await;
import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.message.impl.ListingMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.message.impl.PublishedMessageDestination;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.service.impl.SFMessenger;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.tests.Program;

import java.util.Collection;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Messages sent by SFMessenger over the peer network stand-in. */
public class SendingTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aMessageIsCopiedForEachDestinationSentDirectAndFiledInSent() throws Exception {
        // Three complete identities of the user's own contact, so every copy is addressed to this
        // node.
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m3-a@example.com", true);
        OwnIdentity b = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m3-b@example.com", true);
        OwnIdentity c = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m3-c@example.com", true);
        final MessageBoxManager manager = MessageBoxManager.getInstance();
        // One destination set holds both recipients; its toString is the destination text handed
        // to createMessageWithContent.
        MessageDestinationSet to = new MessageDestinationSet();
        to.addDestination(new PublishedMessageDestination("B", b.uri));
        to.addDestination(new PublishedMessageDestination("C", c.uri));
        IMessageModel message = manager.createMessageWithContent("selroria-schema://secure_message", a.from(),
                to.toString(), MessageDirection.OUTGOING);
        message.setSubject("M3 to two");
        manager.processMessage(message);

        // Sent holds one copy per destination, so two destinations give 2.
        assertEquals(2, count(manager.getMessagesOfBox(DefaultMessageBoxStorage.sentId), "M3 to two"));
        assertEquals(0, count(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M3 to two"));
        // both copies come to this program's node: the second is the same message (uid and time)
        await(() -> count(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M3 to two") == 1);
    }

    @Test
    public void aMessageThatKeepsFailingGoesToUnableToSendWithANotification() throws Exception {
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m3-failing@example.com", true);
        MessageBoxManager manager = MessageBoxManager.getInstance();
        MessageDestinationSet to = new MessageDestinationSet();
        // This identity is never enrolled or published, so it cannot be resolved.
        to.addDestination(new PublishedMessageDestination("Nobody", "identity://emailaddress/m3-nobody@example.com"));
        IMessageModel message = manager.createMessageWithContent("selroria-schema://secure_message", a.from(),
                to.toString(), MessageDirection.OUTGOING);
        message.setSubject("M3 to nobody");
        manager.processMessage(message);
        // After the first attempt fails, the message stays in the Outbox for the messenger to
        // retry.
        assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M3 to nobody"));
        // and one to the listing of an identity that is not on the peer network
        OwnIdentity unlisted = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m3-unlisted@example.com", false);
        // The listing carries only the identity's certificate, with no address or signature.
        DefaultListing listing = new DefaultListing();
        listing.setCertificate(unlisted.certificate);
        MessageDestinationSet toListing = new MessageDestinationSet();
        toListing.addDestination(new ListingMessageDestination(listing, unlisted.uri));
        IMessageModel listed = manager.createMessageWithContent("selroria-schema://secure_message", a.from(),
                toListing.toString(), MessageDirection.OUTGOING);
        listed.setSubject("M3 to a listing");
        manager.processMessage(listed);

        SFMessenger messenger = (SFMessenger) ServiceRegistry.getInstance().getService(MessageBoxService.SERVICE_ID);
        // Runs the messenger at most 10 times, stopping early once both messages are in Unable to
        // send; the assertions after the loop decide the outcome.
        for (int i = 0; i < 10 && (find(manager.getMessagesOfBox(DefaultMessageBoxStorage.unableToSendId), "M3 to nobody") == null
                || find(manager.getMessagesOfBox(DefaultMessageBoxStorage.unableToSendId), "M3 to a listing") == null); i++) {
            messenger.run();
        }
        assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.unableToSendId), "M3 to nobody"));
        assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.unableToSendId), "M3 to a listing"));
        assertNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M3 to a listing"));
        assertNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M3 to nobody"));
        // The notice's subject is built from the unresolvable identity URI; only this notice is
        // checked.
        IMessageModel notice = find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId),
                "Unable to send to identity://emailaddress/m3-nobody@example.com");
        assertEquals("selroria-schema://unable_notification_message", notice.getSchema());
    }

    /**
     * Counts the messages whose subject equals the given one, whereas find returns only the first.
     * The subject must not be null, and messages without a subject never match.
     */
    static int count(Collection messages, String subject) {
        int n = 0;
        for (Iterator it = messages.iterator(); it.hasNext();) {
            if (subject.equals(((IMessageModel) it.next()).getSubject())) {
                n++;
            }
        }
        return n;
    }
}
