/*
 * Runs one long scenario through MessageBoxManager. It creates two boxes and renames one, then
 * adds three secure messages and reads a page. Then it updates, marks processed, moves and deletes
 * messages, and finally deletes a box, checking counts after each step. Every count depends on the
 * state the previous steps left, so the steps cannot be reordered or split without changing the
 * expected numbers. A listener records each event type; it is removed in finally, and the end only
 * checks that each of seven types appeared at least once.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.EventType;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.MessageBoxEvent;
import com.selroria.core.messagebox.service.MessageBoxEventListener;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.service.MessageFilter;
import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.core.messagebox.storage.impl.MessageBoxFolderImpl;
import com.selroria.tests.Program;
import com.selroria.ui.pagination.model.PageRequest;
import com.selroria.ui.pagination.model.Pagination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The message boxes and their messages, through the manager that the bundle's start made. */
public class MessageBoxesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void boxesAndMessagesAreKeptChangedMovedAndDeletedWithEvents() {
        MessageBoxManager manager = MessageBoxManager.getInstance();
        final List<EventType> events = new ArrayList<EventType>();
        // Only types are kept, so neither the order nor the number of events is checked.
        MessageBoxEventListener listener = new MessageBoxEventListener() {
            public void handleEvent(MessageBoxEvent evt) {
                events.add(evt.getType());
            }
        };
        manager.addMessageBoxListener(listener);
        try {
            MessageBoxFolder box = new MessageBoxFolderImpl();
            box.setLabel("M1 box");
            box.setIconName("m1.png");
            // resolveBox returns the stored box, which replaces the local one; a positive id shows
            // storage assigned it.
            box = manager.resolveBox(box);
            assertTrue(box.getId() > 0);
            box.setLabel("M1 box renamed");
            // The rename goes through saveBox and is then read back by id, so it is the stored
            // label that is checked.
            manager.saveBox(box);
            assertEquals("M1 box renamed", manager.getBoxById(box.getId()).getLabel());
            MessageBoxFolder other = new MessageBoxFolderImpl();
            other.setLabel("M1 other");
            other = manager.resolveBox(other);

            // Adds three incoming messages, "M1 message 0" to "M1 message 2", with texts "text 0"
            // to "text 2".
            for (int i = 0; i < 3; i++) {
                ISecureMessageModel message = (ISecureMessageModel) manager.createMessage(
                        "selroria-schema://secure_message", null, null, MessageDirection.INCOMING);
                message.setSubject("M1 message " + i);
                message.setTextMessage("text " + i);
                manager.addMessageToBox(message, box.getId());
            }
            // New incoming messages count as unread and unprocessed, so all three filters give 3.
            assertEquals(3, manager.countMessages(box.getId(), MessageFilter.ALL));
            assertEquals(3, manager.countMessages(box.getId(), MessageFilter.UNREAD));
            assertEquals(3, manager.countMessages(box.getId(), MessageFilter.UNPROCESSED));
            // Subjects sorted ascending are "M1 message 0", "M1 message 1", "M1 message 2". The
            // assertions below hold only if this request of one item per page returns the second
            // of them.
            Collection page = manager.getMessagesPage(new PageRequest(new Pagination(1, 1), "subjectOrderBy", "asc"), box.getId());
            assertEquals(1, page.size());
            IMessageModel second = (IMessageModel) page.iterator().next();
            assertEquals("M1 message 1", second.getSubject());
            assertEquals("text 1", ((ISecureMessageModel) second).getTextMessage());

            // After setForwarded(true) the UNREAD count falls from 3 to 2, so this flag is what
            // the unread filter looks at.
            second.setSubject("M1 changed");
            second.setForwarded(true);
            manager.updateMessage(second);
            assertEquals(2, manager.countMessages(box.getId(), MessageFilter.UNREAD));
            // With the arguments 0 and 0L, the secure counts see all 3 messages, 2 of them unread.
            assertEquals(3, manager.countSecureMessages(box.getId(), 0, 0L));
            assertEquals(2, manager.countUnreadSecureMessages(box.getId(), 0, 0L));
            // The reversed search returns all three, but findMessages returns only the two unread
            // and lacks "M1 changed".
            assertEquals(3, manager.findMessagesReversed(box.getId(), 0, 0L, "selroria-schema://secure_message", 10).size());
            List unread = manager.findMessages(box.getId(), 0, 0L, "selroria-schema://secure_message", 10);
            assertEquals(2, unread.size());
            assertNull(find(unread, "M1 changed"));
            // reloadMessage must return the updated subject from storage, not just the object
            // passed in.
            assertEquals("M1 changed", manager.reloadMessage(find(manager.getMessagesOfBox(box.getId()), "M1 changed")).getSubject());

            IMessageModel first = find(manager.getMessagesOfBox(box.getId()), "M1 message 0");
            // Marking one message processed drops UNPROCESSED from 3 to 2.
            manager.markProcessed(first);
            assertEquals(2, manager.countMessages(box.getId(), MessageFilter.UNPROCESSED));
            // After the move, the source box holds 2 messages and the copy in the other box keeps
            // its text.
            manager.moveMessage(first, other.getId());
            assertEquals(2, manager.countMessages(box.getId(), MessageFilter.ALL));
            assertEquals("text 0", ((ISecureMessageModel) find(manager.getMessagesOfBox(other.getId()), "M1 message 0")).getTextMessage());

            // Deleting "M1 message 2" leaves only "M1 changed" in the box.
            manager.deleteMessage(find(manager.getMessagesOfBox(box.getId()), "M1 message 2"));
            assertEquals(1, manager.countMessages(box.getId(), MessageFilter.ALL));
            // Deleting the box makes a lookup by its id return null.
            manager.deleteBox(other);
            assertNull(manager.getBoxById(other.getId()));
            assertTrue(events.contains(EventType.NEW_MESSAGEBOX_EVENT));
            assertTrue(events.contains(EventType.UPDATED_MESSAGEBOX_EVENT));
            assertTrue(events.contains(EventType.NEW_MESSAGE_EVENT));
            assertTrue(events.contains(EventType.UPDATE_EVENT));
            assertTrue(events.contains(EventType.MESSAGE_MOVE_EVENT));
            assertTrue(events.contains(EventType.DELETE_EVENT));
            assertTrue(events.contains(EventType.DELETED_MESSAGEBOX_EVENT));
        } finally {
            manager.removeMessageBoxListener(listener);
        }
    }

}
