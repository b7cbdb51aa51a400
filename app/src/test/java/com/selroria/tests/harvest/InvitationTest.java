/*
 * Checks the invitation service's three entry points: a field with a raw value, a single detail
 * item, and a list of items. It counts and inspects the requests that InvitationRequest records as
 * sent. The sender list holds only the user's own contact, which first gets an enrolled e-mail
 * address so it has an identity to send from. The count is taken before sending and only the new
 * entries are examined, since other tests in the same run may have sent earlier ones. A last call
 * from a contact with no enrolment must throw and record nothing.
 */
package com.selroria.tests.harvest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.selroria.core.account.ContactKey;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.harvest.impl.SelroriaInvitationService;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.tests.Program;
import com.selroria.wsclient.invitation.InvitationRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Invitations sent through the invitation web service, from the user's own enrolled identity. */
public class InvitationTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void invitationsGoOutForAFieldAnItemAndSeveralItems() throws Exception {
        // the sender: the user's own contact, with an enrolled e-mail address
        Peers.enrolledOwnAddress("me.h2@example.com");
        List senders = Collections.singletonList(new ContactKey(ContactHelper.getSelfContact().getId()));
        Contact dan = Peers.contact("h2-dan", "dan.h2@example.com");
        Contact eve = Peers.contact("h2-eve", "eve.h2@example.com");
        SelroriaInvitationService service = new SelroriaInvitationService();
        // This is the baseline: indexes before, before+1 and before+2 are the three requests sent
        // below, in call order.
        int before = InvitationRequest.getSent().size();

        service.sendInvitationToField(senders, FacetRegistry.getInstance().getContactField("emailaddress"),
                "fay.h2@example.com", "Join me");
        service.sendInvitationToItem(senders, Peers.email(dan), "Join me too");
        // A null message is passed here, and only this request's recipients are checked.
        service.sendInvitationToItems(senders, Arrays.asList(Peers.email(dan), Peers.email(eve)), null);

        List sent = InvitationRequest.getSent();
        assertEquals(before + 3, sent.size());
        InvitationRequest field = (InvitationRequest) sent.get(before);
        // sent from an enrolled identity of the user's own (another test's may come first)
        IContactDetailItem from = null;
        // The sender URI is matched against every item of the self contact, and the last match
        // wins. The address enrolled above is one of the candidates.
        for (Object item : ContactHelper.getSelfContact().getItems()) {
            if (((IContactDetailItem) item).getIdentityURI().equals(field.getSenderUri())) {
                from = (IContactDetailItem) item;
            }
        }
        assertNotNull(field.getSenderUri(), from);
        assertNotNull(from.getEnrolment());
        // A raw field value becomes an identity URI built from the field name and the address.
        assertArrayEquals(new String[] {"identity://emailaddress/fay.h2@example.com"}, field.getRecipientUris());
        assertEquals("Join me", field.getMessage());
        assertArrayEquals(new String[] {Peers.email(dan).getIdentityURI()},
                ((InvitationRequest) sent.get(before + 1)).getRecipientUris());
        assertArrayEquals(new String[] {Peers.email(dan).getIdentityURI(), Peers.email(eve).getIdentityURI()},
                ((InvitationRequest) sent.get(before + 2)).getRecipientUris());

        // a contact without an enrolled identity sends nothing
        try {
            // eve has an e-mail item but no enrolment, so the service must refuse. The count check
            // after the throw shows that no request was recorded.
            service.sendInvitationToItem(Collections.singletonList(new ContactKey(eve.getId())), Peers.email(dan), null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(before + 3, InvitationRequest.getSent().size());
        }
    }
}
