/*
 * Uses the telephone number facet's controller factory to add, change and then remove an item on a
 * real contact, the way an editor would, and checks each result after a flush and a restart. edit
 * builds a controller, binds it to an item only when one is given, loads the view, writes the
 * value into the view's first field and sets the qualifier. The caller's apply call then makes the
 * change on the contact.
 */
package com.selroria.tests.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IFacetController;
import com.selroria.core.model.contactfield.IFacetControllerFactory;
import com.selroria.core.model.contactfield.IFacetView;
import com.selroria.core.model.contactfield.IInputField;
import com.selroria.tests.Program;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** Facet editing on a real contact: the facet controllers of the started FacetRegistry edit its items. */
public class FacetApplyTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static IFacetController edit(IFacetControllerFactory factory, IContactDetailItem item, String value,
            String qualifier) {
        IFacetController controller = factory.createFacetController(Locale.ENGLISH);
        // A controller with no item bound adds a new item when applied; with an item bound, it
        // edits that item.
        if (item != null) {
            controller.setContactDetailItem(item);
        }
        IFacetView view = controller.loadModel();
        ((IInputField) view.getFields().get(0)).setValue(value);
        view.setQualifier(qualifier);
        return controller;
    }

    @Test
    public void applyAddsChangesAndRemovesTheContactsItem() throws Exception {
        IFacetControllerFactory factory = FacetRegistry.getInstance().getContactField("telephonenumber")
                .getFacetControllerFactory();
        Contact contact = ContactsTest.contacts().getContactByIdentifier("v3-fay");

        IContactDetailItem item = edit(factory, null, "+44 20 7946 0001", "personal").apply(contact);
        assertSame(item, contact.getItemById(item.getId()));

        // Editing a bound item returns the same instance, so the item is changed in place, not
        // replaced.
        assertSame(item, edit(factory, item, "+44 20 7946 0002", "business").apply(contact));
        ContactsTest.contacts().flush();
        Program.restart();
        contact = ContactsTest.contacts().findContactById(contact.getId());
        item = contact.getItemById(item.getId());
        assertEquals("+44 20 7946 0002", item.getData().getRawIdentity());
        assertEquals("business", item.getQualifier());

        // An empty value with a null qualifier makes apply remove the item, leaving the contact
        // with no items.
        edit(factory, item, "", null).apply(contact);
        assertTrue(contact.getItems().isEmpty());
        ContactsTest.contacts().flush();
        Program.restart();
        assertNull(ContactsTest.contacts().findContactById(contact.getId()).getItemById(item.getId()));
    }
}
