/*
 * Builds a destination set for a contact from ContactHelper.toDestinationString and adds group,
 * audience and listing destinations. It then writes the set as XML and reads it back through
 * XStreamConnector. The test checks that the round trip keeps the XML the same. It also checks
 * that the distribution list comes back as contact, group, audience and listing, each with its id,
 * name and type.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.message.Destination;
import com.selroria.core.message.DestinationType;
import com.selroria.core.message.impl.AudienceMessageDestination;
import com.selroria.core.message.impl.ContactMessageDestination;
import com.selroria.core.message.impl.GroupMessageDestination;
import com.selroria.core.message.impl.ListingMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;
import com.selroria.xstream.XStreamConnector;

import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The destinations of a message and their set, written as XML (the message's "confidence") and read back. */
public class MessageAddressingTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void destinationSetsAreWrittenAsXmlAndReadBack() {
        Contact contact = ContactHelper.getContactStorage().getContactByIdentifier("e6 addressee");
        ContactGroup group = ContactHelper.getGroupStorage().findGroupByLabel("e6 group");
        DefaultListing listing = new DefaultListing();
        // The listing carries only a two-byte certificate, so the bytes read back can be compared
        // exactly.
        listing.setCertificate(new byte[] { 6, 1 });

        // as ContactHelper.toDestinationString addresses a contact
        MessageDestinationSet set = (MessageDestinationSet) XStreamConnector.getInstance().fromXml(
                ContactHelper.toDestinationString(contact));
        // The added destinations follow the contact in the distribution list, in the order they
        // are added.
        set.addDestination(new GroupMessageDestination(group, DestinationType.CC));
        set.addDestination(new AudienceMessageDestination(group, DestinationType.BCC));
        set.addDestination(new ListingMessageDestination(listing, "identity://emailaddress/e6@example.org"));
        // setDestination sets the set's main destination, which the last assert reads back by the
        // contact's id.
        set.setDestination(new ContactMessageDestination(contact));

        // toString yields the XML that fromXml parses; comparing toXml of both sets checks the
        // round trip as a whole before the fields are checked one by one.
        MessageDestinationSet read = (MessageDestinationSet) XStreamConnector.getInstance().fromXml(set.toString());
        assertEquals(set.toXml(), read.toXml());
        Iterator destinations = read.getDistributionList().iterator();
        Destination toContact = (Destination) destinations.next();
        assertTrue(toContact instanceof ContactMessageDestination);
        assertEquals(contact.getId(), toContact.getId());
        assertEquals("e6 addressee", toContact.getDisplayName());
        // The contact destination comes back as TO, although the ContactMessageDestination made
        // above was given no type.
        assertEquals(DestinationType.TO, toContact.getDestinationType());
        Destination toGroup = (Destination) destinations.next();
        assertTrue(toGroup instanceof GroupMessageDestination);
        assertEquals(group.getId(), toGroup.getId());
        assertEquals("e6 group", toGroup.getDisplayName());
        assertEquals(DestinationType.CC, toGroup.getDestinationType());
        Destination toAudience = (Destination) destinations.next();
        assertTrue(toAudience instanceof AudienceMessageDestination);
        assertEquals(DestinationType.BCC, toAudience.getDestinationType());
        ListingMessageDestination toListing = (ListingMessageDestination) destinations.next();
        assertEquals("identity://emailaddress/e6@example.org", toListing.getIdentityURI());
        // A listing destination reports -1 as its id, unlike the contact and group destinations.
        assertEquals(-1, toListing.getId());
        assertArrayEquals(new byte[] { 6, 1 }, toListing.getListingCertificate());
        assertEquals(contact.getId(), read.getDestination().getId());
    }
}
