/*
 * Writes rows straight into the embedded Derby database, in the XML forms a version-10 program
 * stored, and sets the contact storage's recorded version back to 10. It then restarts the program
 * so that the start converts them. Through the contact manager it checks three things: the
 * education, employment and affiliation rows have become their particulars classes, with names,
 * program and dates; the note XML in an item description reads back as ContactNotes; and the
 * contact's notes column reads back as a NotesSetImpl. A second contact, with plain-text notes and
 * a url item, checks that text which is not such XML is left exactly as it was.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.notes.Note;
import com.selroria.core.contact.notes.NotesOwner;
import com.selroria.core.contact.notes.impl.ContactNotes;
import com.selroria.core.contact.notes.impl.NotesSetImpl;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.AffiliationParticulars;
import com.selroria.core.value.EducationParticulars;
import com.selroria.core.value.EmploymentParticulars;
import com.selroria.tests.Program;
import com.selroria.xstream.XStreamConnector;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.junit.BeforeClass;
import org.junit.Test;

/** The migration of the contact storage to version 11, as the start runs it. */
public class ContactMigrationTest {

    /** What a version-10 program wrote for its notes and organisation values. */
    private static final String NOTE = "<com.selroria.core.contact.notes.a.c><index>0</index><text>%s</text>"
            + "</com.selroria.core.contact.notes.a.c>";
    /**
     * The old item-notes XML that goes into the education item's description column; after
     * conversion it must read as ContactNotes owned by PUBLISHER, whose first publisher note is
     * "met at the fair".
     */
    private static final String ITEM_NOTES = "<com.selroria.core.contact.notes.a.b><owner>PUBLISHER</owner>"
            + "<publishedNotes class=\"com.selroria.core.contact.notes.a.a\"><notes>" + String.format(NOTE, "met at the fair")
            + "</notes></publishedNotes></com.selroria.core.contact.notes.a.b>";
    /**
     * The old contact-level notes, stored in the contact row's notes column, with one note, "call
     * back".
     */
    private static final String CONTACT_NOTES = "<com.selroria.core.contact.notes.a.a><notes>"
            + String.format(NOTE, "call back") + "</notes></com.selroria.core.contact.notes.a.a>";
    /**
     * The arguments are, in order: the particulars class name, the prefix of the name element, the
     * organisation name and any extra elements; for example EducationParticulars, provider and
     * "Uni C3" give a providerName element holding "Uni C3".
     */
    private static final String ORGANISATION = "<com.selroria.core.value.%1$s><%2$sName>%3$s</%2$sName>"
            + "<startData>2001-09-01</startData><endDate>2005-06-30</endDate>%4$s<caseSensitive>false</caseSensitive>"
            + "</com.selroria.core.value.%1$s>";

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void version10OrganisationItemsAndNotesAreConvertedAtTheStart() throws Exception {
        int id, emilId;
        // This opens the same database the running program uses, the db directory under the
        // selroria.data property; try-with-resources closes the statement and the connection
        // before the restart.
        try (Connection db = new EmbeddedDriver().connect("jdbc:derby:"
                + new File(System.getProperty("selroria.data"), "db").getPath(), new Properties());
                Statement sql = db.createStatement()) {
            sql.execute("insert into selroriaBase.contact (personalId, isSelf, sentInvitation, notes) values ('c3-dora', 0, 0, '"
                    + CONTACT_NOTES + "')");
            // The database assigns the id, so it is read back by personalId to link the item rows
            // to this contact.
            ResultSet row = sql.executeQuery("select id from selroriaBase.contact where personalId = 'c3-dora'");
            row.next();
            id = row.getInt(1);
            String items = "insert into selroriaBase.contactDetailItem (contactId, contactFieldId, data, description) values ";
            // Only the education item carries old notes in its description; the employment and
            // affiliation items have a null description.
            sql.execute(items + "(" + id + ", 'education', '" + String.format(ORGANISATION, "EducationParticulars",
                    "provider", "Uni C3", "<program>Physics</program><outcome>BSc</outcome>") + "', '" + ITEM_NOTES + "')");
            sql.execute(items + "(" + id + ", 'employment', '" + String.format(ORGANISATION, "EmploymentParticulars",
                    "employer", "Works C3", "<position>Engineer</position>") + "', null)");
            sql.execute(items + "(" + id + ", 'affiliation', '" + String.format(ORGANISATION, "AffiliationParticulars",
                    "provider", "Club C3", "<program>Chess</program>") + "', null)");
            // notes that are plain text, not XML, can't be converted and stay as they are
            sql.execute("insert into selroriaBase.contact (personalId, isSelf, sentInvitation, notes) values ('c3-emil', 0, 0, 'ring after six')");
            row = sql.executeQuery("select id from selroriaBase.contact where personalId = 'c3-emil'");
            row.next();
            emilId = row.getInt(1);
            // The url item has a plain-text description, which must still read "his blog" after
            // the migration.
            sql.execute(items + "(" + emilId + ", 'url', 'http://emil.example.org', 'his blog')");
            // Setting the recorded version to 10 marks the contact storage as due for migration at
            // the next start.
            sql.execute("update selroriaBase.storageVersion set version = 10 where storageName = 'ContactStorage'");
        }

        // The rows inserted above are converted during this start.
        Program.restart();

        Contact contact = ContactsTest.contacts().findContactById(id);
        // The three organisation rows inserted for this contact should come back as three items.
        assertEquals(3, contact.getItems().size());
        // The item order is not relied on, so each item is checked by the type of its data;
        // anything that is neither education nor employment must be the affiliation.
        for (Iterator i = contact.getItems().iterator(); i.hasNext();) {
            IContactDetailItem item = (IContactDetailItem) i.next();
            if (item.getData() instanceof EducationParticulars) {
                EducationParticulars education = (EducationParticulars) item.getData();
                assertEquals("Uni C3", education.getProvider().getName());
                assertEquals("Physics", education.getProgram());
                // Only the presence of the start and end dates is checked, not their values.
                assertTrue(education.getStartDate() != null && education.getEndDate() != null);
                ContactNotes notes = (ContactNotes) XStreamConnector.getInstance().fromXml(item.getDescription());
                assertEquals(NotesOwner.PUBLISHER, notes.getOwner());
                assertEquals("met at the fair", notes.getNote(NotesOwner.PUBLISHER, 0).getText());
            } else if (item.getData() instanceof EmploymentParticulars) {
                assertEquals("Works C3", ((EmploymentParticulars) item.getData()).getEmployer().getName());
            } else {
                assertEquals("Club C3", ((AffiliationParticulars) item.getData()).getOrganization().getName());
            }
        }
        // getOwner returns the contact's notes column, which after conversion holds XStream XML
        // for a NotesSetImpl.
        NotesSetImpl contactNotes = (NotesSetImpl) XStreamConnector.getInstance().fromXml(contact.getOwner());
        assertEquals("call back", ((Note) contactNotes.getNotes().iterator().next()).getText());
        Contact emil = ContactsTest.contacts().findContactById(emilId);
        // The plain-text notes could not be read as XML, so they come back unchanged.
        assertEquals("ring after six", emil.getOwner());
        assertEquals("his blog", ((IContactDetailItem) emil.getItems().iterator().next()).getDescription());
    }
}
