/*
 * Runs the contact manager through a whole contact's life and through the self contact, recording
 * the change events each step reports. contacts() looks the manager up on every call, so calls
 * made after Program.restart reach the storage that the new start registered. The other contact
 * tests also use contacts() to reach that storage. recorder turns each change into a string made
 * of the contact's personal identifier and a change kind, which lets the tests compare the event
 * order as a plain list.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactDetailView;
import com.selroria.core.contact.ContactDetailsSource;
import com.selroria.core.contact.ContactIdPair;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.impl.storage.ContactSection;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contacts from the program's start. */
public class ContactsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static ContactManager contacts() {
        return (ContactManager) StorageLocator.getStorage("ContactStorage");
    }

    /** Records the kinds of the contact changes and of their item changes, as "kind" or "kind/item kind". */
    static ContactChangeListener recorder(List<String> kinds) {
        // Each string is the contact's personal identifier, a space and then a kind. When the
        // section has no detail items, the kind is getId() of the change's own detail item.
        // Otherwise each detail item adds one string with getId() of its entity. The expected
        // lists show that these ids are kind names such as "Added" or "Value changed".
        return group -> {
            for (Object member : group.getMembers()) {
                ContactDetailsSource change = (ContactDetailsSource) member;
                List<?> items = ((ContactSection) change).getDetailItems();
                if (items.isEmpty()) {
                    kinds.add(change.getEntity().getPersonalIdentifier() + " " + change.getDetailItem().getId());
                }
                for (Object item : items) {
                    kinds.add(change.getEntity().getPersonalIdentifier() + " " + ((ContactDetailView) item).getEntity().getId());
                }
            }
        };
    }

    @Test
    public void aContactIsCreatedEditedSavedFoundAgainAfterARestartAndDeleted() throws Exception {
        List<String> events = new ArrayList<String>();
        ContactChangeListener listener = recorder(events);
        contacts().registerListener(listener);
        Contact contact = contacts().getContactByIdentifier("c1-anna");
        // Asking again for an identifier that is already taken gives a second contact whose
        // identifier is the first one plus "_" and the new contact's id, as the second expected
        // event and the check after the restart show.
        Contact namesake = contacts().getContactByIdentifier("c1-anna");
        IContactDetailItem mail = contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"),
                "personal", new EmailAddressParticulars("anna@c1.example"));
        IContactDetailItem old = contact.addItem(FacetRegistry.getInstance().getContactField("url"), null,
                new DefaultContactItemValue("http://c1.example/old"));
        mail.setQualifier("business");
        mail.setData(new EmailAddressParticulars("anna.b@c1.example"));
        // Setting an item's data to null removes the item, which the "Removed" event and the
        // single item left after the restart show.
        old.setData(null);
        contacts().unregisterListener(listener);
        // The trace is: the contact is Added, its namesake is Added, the two new items are each
        // Added, the qualifier edit gives "Qualifier changed", the new address gives "Value
        // changed" and clearing the url gives "Removed".
        assertEquals(Arrays.asList("c1-anna Added", "c1-anna_" + namesake.getId() + " Added", "c1-anna Added",
                "c1-anna Added", "c1-anna Qualifier changed", "c1-anna Value changed", "c1-anna Removed"), events);
        // Flushing before the restart writes the edits to storage, so the restarted program can
        // read them.
        contacts().flush();

        Program.restart();

        Contact again = contacts().findContactById(contact.getId());
        assertEquals("c1-anna_" + namesake.getId(), contacts().findContactById(namesake.getId()).getPersonalIdentifier());
        assertEquals(1, again.getItems().size());
        IContactDetailItem item = (IContactDetailItem) again.getItems().iterator().next();
        assertEquals("business", item.getQualifier());
        assertEquals("anna.b@c1.example", item.getIdentity());
        // A search by name returns the same instance as a search by id, so each loaded contact has
        // one object per run.
        assertSame(again, contacts().findContactsByName("c1-anna").iterator().next());
        // The pair's primary id is the contact's id and its secondary id is the id of the matching
        // detail item.
        ContactIdPair found = (ContactIdPair) contacts().searchContacts("anna.b@c1.example", "emailaddress", true)
                .iterator().next();
        assertEquals(again.getId(), found.getPrimaryId());
        assertSame(item, contacts().getDetailItem(found.getSecondaryId()));
        assertSame(again, ContactHelper.findContactsFiltered("identity://emailaddress/anna.b@c1.example", false)[0]);

        events.clear();
        contacts().registerListener(listener);
        contacts().deleteContact(again);
        contacts().unregisterListener(listener);
        // Deleting a contact reports one Removed for the contact, not one event per item.
        assertEquals(Arrays.asList("c1-anna Removed"), events);
        assertNull(contacts().findContactById(again.getId()));
        // A second restart checks that both the deletion and the removal from search were
        // persisted.
        Program.restart();
        assertNull(contacts().findContactById(again.getId()));
        assertTrue(contacts().searchContacts("anna.b@c1.example", "emailaddress", true).isEmpty());
    }

    @Test
    public void theSelfContactsChangesGoToItsOwnListenersAndItsItemsAreLeftOutOfSearches() throws Exception {
        List<String> selfEvents = new ArrayList<String>();
        List<String> otherEvents = new ArrayList<String>();
        ContactChangeListener selfListener = recorder(selfEvents);
        ContactChangeListener otherListener = recorder(otherEvents);
        contacts().addContactChangeListener(selfListener);
        contacts().registerListener(otherListener);
        SelfContact self = contacts().getSelf();
        IContactDetailItem mine = self.addItem(FacetRegistry.getInstance().getContactField("skypeid"), null,
                new DefaultContactItemValue("me.c1"));
        contacts().removeContactChangeListener(selfListener);
        contacts().unregisterListener(otherListener);
        // "__myself__" is the self contact's personal identifier, as the check after the restart
        // also shows.
        assertEquals(Arrays.asList("__myself__ Added"), selfEvents);
        assertTrue(otherEvents.isEmpty());

        assertTrue(contacts().searchContacts("me.c1", "skypeid", true).isEmpty());
        contacts().flush();
        Program.restart();
        assertEquals("__myself__", contacts().getSelf().getPersonalIdentifier());
        assertEquals("me.c1", contacts().getSelf().getItemById(mine.getId()).getIdentity());
    }
}
