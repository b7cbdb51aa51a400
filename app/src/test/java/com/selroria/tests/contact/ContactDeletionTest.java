/*
 * Checks the contact deleter service end to end: a contact that has an email item and belongs to
 * an audience is queued for deletion. The test then expects it to be out of the audience and out
 * of the contact storage, with one new invitation request sent. That request must go from the
 * identity URI of the audience's sender item to the contact's email identity URI. The default
 * sender setting points at an enrolled self item for the test and is put back in the finally
 * block, so later tests see the old value.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.selroria.core.audience.Audience;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactDeleterService;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.tests.Program;
import com.selroria.wsclient.invitation.InvitationRequest;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The contact deleter service. */
public class ContactDeletionTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aQueuedContactLeavesItsAudiencesIsSentTheIdentisetUpdateAndIsDeleted() throws Exception {
        ISelroriaSettings settings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
        // The sender is an enrolled self item, built by RevokeEnrolmentTest's helper, so it has a
        // keyset and a certificate that names its address.
        IContactDetailItem sender = RevokeEnrolmentTest.enrolledItem(ContactHelper.getSelfContact(),
                "sender@c2.example", "CN=sender@c2.example");
        int defaultSender = settings.getInt("sender.default.id");
        settings.setValue("sender.default.id", sender.getId());
        try {
            Contact contact = ContactsTest.contacts().getContactByIdentifier("c2-carol");
            contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), null,
                    new EmailAddressParticulars("carol@c2.example"));
            Audience audience = ContactHelper.getAudienceStorage().createAudience("C2 audience", "C2", sender.getId());
            audience.addContact(contact);
            // This is the count before the deletion, so the new request sits at this index: with 3
            // earlier requests, the list grows to 4 and the new one is at index 3.
            int sent = InvitationRequest.getSent().size();

            ContactDeleterService deleter = (ContactDeleterService) ServiceRegistry.getInstance()
                    .getService(ContactDeleterService.SERVICE_ID);
            // The assertions follow at once, so the test relies on the removal, the deletion and
            // the request all being done when enqueueContact returns.
            deleter.enqueueContact("c2-owner", "C2 test", contact, true);

            assertFalse(audience.containsContact(contact));
            assertNull(ContactsTest.contacts().findContactById(contact.getId()));
            List invitations = InvitationRequest.getSent();
            assertEquals(sent + 1, invitations.size());
            InvitationRequest invitation = (InvitationRequest) invitations.get(sent);
            // The sender URI is built from the sender item's email address, not from the contact
            // being deleted.
            assertEquals("identity://emailaddress/sender@c2.example", invitation.getSenderUri());
            assertArrayEquals(new String[] { "identity://emailaddress/carol@c2.example" }, invitation.getRecipientUris());
        } finally {
            settings.setValue("sender.default.id", defaultSender);
        }
    }
}
