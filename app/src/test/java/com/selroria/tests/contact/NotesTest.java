/*
 * Builds a ContactNotes in memory and switches its owner between adds. It stores the notes' XML as
 * the description of a new email item, restarts the program and reads the XML back with XStream.
 * This checks that the owner and each owner's notes survive a flush and a restart. texts returns
 * the texts of one owner's notes in the order they are kept.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.notes.Note;
import com.selroria.core.contact.notes.NotesOwner;
import com.selroria.core.contact.notes.impl.ContactNotes;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.tests.Program;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A contact's notes, kept as XML in the description of its item. */
public class NotesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static List<String> texts(ContactNotes notes, NotesOwner owner) {
        List<String> texts = new ArrayList<String>();
        for (Object note : notes.getNotes(owner)) {
            texts.add(((Note) note).getText());
        }
        return texts;
    }

    @Test
    public void notesAddedAndRemovedAreStoredAsXmlAndReadBackAfterARestart() throws Exception {
        ContactNotes notes = new ContactNotes(NotesOwner.PUBLISHER);
        notes.addNote("first");
        notes.addNote("second");
        notes.insertNote(1, "between");
        // Trace: the publisher's notes are first and second, inserting at 1 gives first, between,
        // second, and removing index 0 leaves between, second.
        notes.removeNote(0);
        // The owner decides which list addNote writes to, so "from them" goes to the RECEIVER
        // notes only.
        notes.setOwner(NotesOwner.RECEIVER);
        notes.addNote("from them");
        notes.setOwner(NotesOwner.READONLY);
        // Under READONLY, addNote returns null and stores nothing, as the lists read back after
        // the restart show.
        assertNull(notes.addNote("ignored"));

        Contact contact = ContactsTest.contacts().getContactByIdentifier("c5-erik");
        IContactDetailItem item = contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), null,
                new EmailAddressParticulars("erik@c5.example"));
        item.setDescription(notes.toXml());
        ContactsTest.contacts().flush();
        Program.restart();

        IContactDetailItem again = ContactsTest.contacts().findContactById(contact.getId())
                .getItemById(item.getId());
        ContactNotes read = (ContactNotes) XStreamConnector.getInstance().fromXml(again.getDescription());
        // The owner last set is stored with the notes and read back with them.
        assertEquals(NotesOwner.READONLY, read.getOwner());
        assertEquals(java.util.Arrays.asList("between", "second"), texts(read, NotesOwner.PUBLISHER));
        assertEquals(java.util.Arrays.asList("from them"), texts(read, NotesOwner.RECEIVER));
        assertTrue(!read.isEmpty());
    }
}
