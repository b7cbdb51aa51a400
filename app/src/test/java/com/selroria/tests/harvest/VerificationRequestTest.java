/*
 * Sends one verification request for a contact's published listing and checks that it ends up in
 * the Sent box. The user's own enrolled address is made the default sender only for the duration
 * of the call, and the previous default is restored in finally. The listing carries this node's
 * own address, so the request travels through the peer network back to the running program.
 */
package com.selroria.tests.harvest;

import static org.junit.Assert.assertTrue;

import com.selroria.common.dht.bp.DhtNodeAddress;
import com.selroria.common.dht.bp.Listing;
import com.selroria.core.contact.harvest.impl.VerificationRequestSender;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.model.impl.SecureMessagePayload;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.model.Contact;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.tests.Program;

import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** A verification request sent to the node of a listing over the peer network. */
public class VerificationRequestTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aVerificationRequestGoesToTheNodeOfTheListing() throws Exception {
        int own = Peers.enrolledOwnAddress("me.h3@example.com").getId();
        Contact gil = Peers.contact("h3-gil", "gil.h3@example.com");
        String identity = Peers.email(gil).getIdentityURI();
        Listing listing = Peers.publish(identity, false);
        ISelroriaSettings settings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
        // The current default sender is saved so the finally block can put it back.
        int sender = settings.getInt("sender.default.id");
        try {
            settings.setValue("sender.default.id", own);
            // The identity serves as the recipient, the address key and the subject identity. The
            // text h3-request is what identifies this message in Sent below.
            VerificationRequestSender.sendVerificationRequestTo(identity, new DhtNodeAddress(identity, listing),
                    identity, ContactHelper.getAudiencesOf(gil), "h3-request");
        } finally {
            settings.setValue("sender.default.id", sender);
        }
        // sent (moved to Sent) once the peer network took it for the listing's node
        boolean sent = false;
        for (Iterator it = MessageBoxManager.getInstance().getMessagesOfBox(DefaultMessageBoxStorage.sentId).iterator(); it.hasNext();) {
            IMessageModel message = (IMessageModel) it.next();
            // A match needs both the verification schema and the request text, so requests sent by
            // other tests do not count.
            sent |= "selroria-schema://verification_request_message".equals(message.getSchema())
                    && ((SecureMessagePayload) message.getPayloadObject()).getTextMessage().contains("h3-request");
        }
        assertTrue(sent);
    }
}
