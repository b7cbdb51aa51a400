/*
 * Takes a group through GroupStorage from creation by findGroupByLabel, through membership
 * changes, a rename and a reload from the database, to removal. A ChangeSetListener collects the
 * action of each GroupChange along the way. Further tests check that labels stay unique in any
 * letter case and that deleting a contact takes it out of its groups. Each test passes the groups
 * it made to addGroup at the end, so later tests start without them.
 */
package com.selroria.tests.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selroria.core.contact.a.ChangeSet;
import com.selroria.core.contact.a.ChangeSetListener;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.a.GroupChange;
import com.selroria.core.contact.a.GroupStorage;
import com.selroria.core.contact.a.ManagedGroup;
import com.selroria.common.storage.StorageException;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Groups created, renamed, filled, read back from the database and deleted, with events. */
public class GroupsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aGroupIsCreatedRenamedFilledReloadedAndDeleted() {
        GroupStorage groups = ContactHelper.getGroupStorage();
        Contact anna = ContactHelper.getContactStorage().getContactByIdentifier("g1-anna");
        Contact ben = ContactHelper.getContactStorage().getContactByIdentifier("g1-ben");
        final List<ChangeType> actions = new ArrayList<ChangeType>();
        // Records only each item's action, in order, so the asserts can check the first and last
        // actions and look for the ones between.
        ChangeSetListener listener = new ChangeSetListener() {
            public void onChange(ChangeSet change) {
                for (Object item : change.getItems()) {
                    actions.add(((GroupChange) item).getAction());
                }
            }
        };
        groups.addChangeSetListener(listener);
        try {
            // findGroupByLabel creates the group
            ContactGroup group = groups.findGroupByLabel("G1 Climbing");
            group.addContact(anna);
            group.addContact(ben);
            // Ben joins and leaves again, leaving Anna as the only member; the listener is
            // expected to see ITEMS_CHANGED for such changes.
            group.removeContact(ben);
            group.setLabel("G1 Bouldering");
            int id = group.getId();
            assertNull(groups.findGroupByName("G1 Climbing"));
            // findGroupByName matches in any case and returns the same object; the old label finds
            // nothing after the rename.
            assertSame(group, groups.findGroupByName("g1 BOULDERING"));
            assertTrue(groups.getGroups().contains(group));
            assertTrue(groups.getGroupsOf(anna).contains(group));
            assertFalse(groups.getGroupsOf(ben).contains(group));

            groups.reload();
            // After reload the group is fetched again by id, so the label and single member
            // checked next are those read back.
            ContactGroup read = groups.findGroupById(id);
            assertEquals("G1 Bouldering", read.getLabel());
            assertEquals(1, read.getAllContacts().size());
            assertEquals(anna.getId(), ((Contact) read.getAllContacts().iterator().next()).getId());

            // addGroup deletes the group
            groups.addGroup(read);
            assertNull(groups.findGroupById(id));
            // The object read before removal reports that it no longer exists.
            assertFalse(((ManagedGroup) read).exists());
            assertEquals(ChangeType.ADDED, actions.get(0));
            assertTrue(actions.contains(ChangeType.ITEMS_CHANGED));
            assertTrue(actions.contains(ChangeType.CHANGED));
            assertEquals(ChangeType.REMOVED, actions.get(actions.size() - 1));
            // A second reload shows that the removal reached the database, not only the objects in
            // memory.
            groups.reload();
            assertNull(groups.findGroupById(id));
            assertTrue(groups.getGroupsOf(anna).isEmpty());
        } finally {
            groups.removeChangeSetListener(listener);
        }
    }

    @Test
    public void labelsAreUniqueWhateverTheirCase() {
        GroupStorage groups = ContactHelper.getGroupStorage();
        ContactGroup hiking = groups.findGroupByLabel("G1 Hiking");
        ContactGroup sailing = groups.findGroupByLabel("G1 Sailing");
        try {
            // A second group with the first one's label in another case is refused with a
            // StorageException.
            groups.findGroupByLabel("g1 HIKING");
            fail("a second group took the label of another");
        } catch (StorageException expected) {
        }
        try {
            sailing.setLabel("G1 hiking");
            fail("a group was renamed to the label of another");
        } catch (StorageException expected) {
        }
        // The refused rename leaves the label as it was.
        assertEquals("G1 Sailing", sailing.getLabel());
        // A group may change the case of its own label and is then found under any case.
        hiking.setLabel("g1 hiking");
        assertSame(hiking, groups.findGroupByName("G1 HIKING"));
        groups.addGroup(hiking);
        groups.addGroup(sailing);
    }

    @Test
    public void aDeletedContactLeavesItsGroups() {
        GroupStorage groups = ContactHelper.getGroupStorage();
        Contact carl = ContactHelper.getContactStorage().getContactByIdentifier("g1-carl");
        ContactGroup group = groups.findGroupByLabel("G1 Chess");
        group.addContact(carl);
        int id = group.getId();

        // Deleting the contact empties the group in memory and, after the reload, in the stored
        // membership too.
        ContactHelper.getContactStorage().deleteContact(carl);
        assertTrue(group.getAllContacts().isEmpty());
        groups.reload();
        assertTrue(groups.findGroupById(id).getAllContacts().isEmpty());
        groups.addGroup(groups.findGroupById(id));
    }
}
