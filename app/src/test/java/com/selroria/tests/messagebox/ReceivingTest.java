/*
 * Sends messages through this program's own node and checks what comes back into the Inbox. A
 * secure message between two complete identities must arrive decoded, marked incoming and
 * verified, and saving it again must leave exactly one copy. A very large message to an identity
 * listed at a gone node must produce a "Unable to deliver message" entry in the Inbox. That entry
 * has the store_and_forward_nack schema, names the original uid and says the size was over a
 * limit.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.await;
import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroria.common.BpStatus;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.service.sf.SFNackMessagePayload;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.tests.Program;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What arrives on the message bus from the peer network (topics mq_secure_message and
 * mq_store_and_forward_nack) is decoded by SFMessenger and filed in the Inbox, once.
 */
public class ReceivingTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aSecureMessageIsDecodedKeptOnceAndFiledInTheInbox() throws Exception {
        // Both identities are complete and belong to the user's own contact, so the message goes
        // out and comes back to this node.
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m2-a@example.com", true);
        OwnIdentity b = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m2-b@example.com", true);
        final MessageBoxManager manager = MessageBoxManager.getInstance();
        ISecureMessageModel message = (ISecureMessageModel) manager.createMessageWithContent(
                "selroria-schema://secure_message", a.from(), b.to(), MessageDirection.OUTGOING);
        message.setSubject("M2 secure");
        message.setTextMessage("for B only");
        // Delivery is asynchronous, so the Inbox is polled with await rather than checked at once.
        manager.processMessage(message);

        await(() -> find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M2 secure") != null);
        ISecureMessageModel received = (ISecureMessageModel) find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M2 secure");
        assertEquals("for B only", received.getTextMessage());
        assertEquals(MessageDirection.INCOMING, received.getDirection());
        // VERIFIED shows the received message's signature status was checked against the sender.
        assertEquals(BpStatus.VERIFIED, received.getBpStatus());
        // Saving the received message again must not file a second copy; SendingTest.count checks
        // there is still exactly one.
        manager.saveMessage(received);
        assertEquals(1, SendingTest.count(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M2 secure"));
    }

    @Test
    public void aStoreAndForwardErrorIsDecodedAndFiledInTheInbox() throws Exception {
        OwnIdentity a = OwnIdentity.enrol(ContactHelper.getSelfContact(), "m2-nack-a@example.com", true);
        // The recipient is incomplete and listed at a gone node, so the message can only go
        // through the store-and-forward path.
        OwnIdentity away = OwnIdentity.enrol(ContactHelper.getContactStorage().getContactByIdentifier("M2 away"),
                "m2-away@example.com", false);
        away.publish(false);
        final MessageBoxManager manager = MessageBoxManager.getInstance();
        ISecureMessageModel message = (ISecureMessageModel) manager.createMessageWithContent(
                "selroria-schema://secure_message", a.from(), away.to(), MessageDirection.OUTGOING);
        message.setSubject("M2 too large to keep");
        // 400 KiB of seeded random bytes, the same on every run. Base64 makes the text 4 ×
        // ceil(409600 / 3) = 546136 characters, which is large enough to be refused.
        byte[] noise = new byte[400 * 1024];
        new Random(2).nextBytes(noise);
        message.setTextMessage(java.util.Base64.getEncoder().encodeToString(noise));
        manager.processMessage(message);

        await(() -> find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "Unable to deliver message") != null);
        IMessageModel nack = find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "Unable to deliver message");
        assertEquals("selroria-schema://store_and_forward_nack", nack.getSchema());
        SFNackMessagePayload payload = (SFNackMessagePayload) nack.getPayloadObject();
        // The nack refers to the original message by its uid written as a decimal string.
        assertEquals(String.valueOf(message.getUid()), payload.getOriginalMsgId());
        // The error text is used as the assertion's message, so a failure shows what the server
        // answered.
        assertTrue(payload.getSfError().toString(), payload.getSfError().toString().contains("more than"));
    }
}
