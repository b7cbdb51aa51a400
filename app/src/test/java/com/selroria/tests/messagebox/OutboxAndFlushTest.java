/*
 * Checks two kinds of delayed delivery. In the first, a message is processed while the DHT is
 * disconnected, so it waits in the Outbox; after reconnecting, one direct call to SFMessenger.run
 * moves it to Sent. In the second, messages are sent to identities whose listings point at a node
 * that has gone; they are filed in Sent but do not arrive. After their listings are republished at
 * this node, flushMessages is called by reflection, and both must reach the Inbox within the
 * polling limit.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.await;
import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selroria.common.dht.DHT;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.service.impl.SFMessageFlushService;
import com.selroria.core.messagebox.service.impl.SFMessenger;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.tests.Program;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Outbox resent by SFMessenger's run, and the store-and-forward flush (SFMessageFlushService). */
public class OutboxAndFlushTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void whatWasLeftInTheOutboxWhileOfflineIsSentByTheMessengersRun() throws Exception {
        // Both identities are complete and belong to the user's own contact, so their messages are
        // meant for this program's node.
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m4-a@example.com", true);
        OwnIdentity b = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m4-b@example.com", true);
        MessageBoxManager manager = MessageBoxManager.getInstance();
        IMessageModel message = manager.createMessageWithContent("selroria-schema://secure_message", a.from(), b.to(),
                MessageDirection.OUTGOING);
        message.setSubject("M4 sent offline");
        // Waits until the DHT is connected, for up to 10 s, before disconnecting it on purpose.
        DHT dht = OwnIdentity.awaitConnected();
        dht.disconnect();
        try {
            // While the DHT is disconnected, sending cannot complete and the message must stay in
            // the Outbox.
            manager.processMessage(message);
            assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M4 sent offline"));
        } finally {
            // Reconnecting in finally keeps the network up for the later steps and for other
            // tests.
            dht.connect();
        }
        ((SFMessenger) ServiceRegistry.getInstance().getService(MessageBoxService.SERVICE_ID)).run();
        assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.sentId), "M4 sent offline"));
        assertNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.outboxId), "M4 sent offline"));
    }

    /**
     * A message to a peer whose node has gone is kept by the store-and-forward server; once the
     * peer is at this node again, the flush request has the server hand it over. (run() hands
     * flushMessages to a task that waits 30 s first: the test calls flushMessages.)
     */
    @Test
    public void theStoreAndForwardServerKeepsAMessageAndHandsItOverOnTheFlushRequest() throws Exception {
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m4-sf-a@example.com", true);
        // The peer belongs to the contact "M4 peer" and is not complete; own is likewise
        // incomplete. Both get listings published at a gone node.
        OwnIdentity peer = OwnIdentity.enrol(ContactHelper.getContactStorage().getContactByIdentifier("M4 peer"),
                "m4-peer@example.com", false);
        // and one of the user's own identities, whose node has gone too
        OwnIdentity own = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m4-own@example.com", false);
        final MessageBoxManager manager = MessageBoxManager.getInstance();
        for (OwnIdentity to : new OwnIdentity[] { peer, own }) {
            // publish(false) gives the listing a GoneNode address: this node's endpoint but a
            // random id.
            to.publish(false);
            ISecureMessageModel message = (ISecureMessageModel) manager.createMessageWithContent(
                    "selroria-schema://secure_message", a.from(), to.to(), MessageDirection.OUTGOING);
            message.setSubject("M4 kept for " + to.uri);
            message.setTextMessage("kept");
            manager.processMessage(message);
            // The message is filed in Sent even though its recipient's node has gone.
            assertNotNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.sentId), "M4 kept for " + to.uri));
        }
        // After a half-second pause the peer's message must still be absent from the Inbox.
        Thread.sleep(500);
        assertNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M4 kept for " + peer.uri));

        // Republishing at this node's address makes both recipients reachable here.
        peer.publish(true);
        own.publish(true);
        // setAccessible lets the reflective call reach flushMessages whatever its declared access,
        // so the test does not wait for the task run() schedules.
        Method flush = SFMessageFlushService.class.getDeclaredMethod("flushMessages");
        flush.setAccessible(true);
        flush.invoke(ServiceRegistry.getInstance().getService(SFMessageFlushService.SERVICE_ID));
        // await polls every 50 ms for up to 10 s and then asserts, so delivery may complete
        // asynchronously.
        await(() -> find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M4 kept for " + own.uri) != null);
        await(() -> find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M4 kept for " + peer.uri) != null);
        assertEquals("kept", ((ISecureMessageModel) find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId),
                "M4 kept for " + peer.uri)).getTextMessage());
    }
}
